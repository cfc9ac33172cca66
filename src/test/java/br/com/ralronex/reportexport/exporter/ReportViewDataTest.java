/*
 * Checks what ReportViewData.Builder derives from the example products. The cases cover trimmed
 * header labels, captions taken from the MetaModel, the totals row, and the overflow text that
 * appears only when the page total exceeds its content.
 */
package br.com.ralronex.reportexport.exporter;

import static br.com.ralronex.reportexport.example.ReportExampleApplication.META_MODEL;
import static br.com.ralronex.reportexport.example.ReportExampleApplication.PRODUTOS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import br.com.ralronex.core.metamodel.MetaModelField;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;

class ReportViewDataTest {

    /**
     * Each test starts from the same four columns; the second totals case narrows them to nome
     * with a later withFields call.
     */
    private static ReportViewData.Builder builder() {
        return ReportViewData.builder(META_MODEL).withFields("nome,preco,quantidade,validade", null);
    }

    @Test
    void buildsHeadersCaptionsTotalsAndOverflow() {
        ReportViewData data = builder()
                .withNomeEntidade("Mercado").withTitle("Produtos").withSubTitle("Estoque").withSearchFilter("todos")
                .withHeaderFields("Nome, Preço,,Quantidade,Validade,")
                .withSumFields("preco,quantidade", null)
                .withPage(new PageImpl<>(PRODUTOS.subList(0, 2), PageRequest.of(0, 2), PRODUTOS.size()))
                .build();

        // Blank entries in the header list are dropped and the rest trimmed, leaving four labels.
        assertEquals(List.of("Nome", "Preço", "Quantidade", "Validade"), data.getHeaderFields());
        assertEquals(List.of("Nome", "Preço", "Quantidade", "Validade"),
                data.getFields().stream().map(MetaModelField::getCaption).collect(Collectors.toList()));
        // o nulo de Açúcar é ignorado; colunas sem soma ficam em branco
        assertEquals(List.of(" ", "1239.49", "10.00", " "), data.getSumFieldsValue());
        // The page holds 2 items of a total of 3, so the overflow text names both counts.
        assertEquals("Excedeu número máximo de registros, listando 2 de 3 registros.", data.getMaxRecordExcedido());
        assertEquals(2, data.getItems().size());
    }

    @Test
    void totalsAreEmptyWhenNoColumnIsSummed() {
        // With no summed column, or with the summed column absent from the fields, the totals list
        // is empty rather than a row of blanks.
        assertEquals(List.of(), builder().withPage(new PageImpl<>(PRODUTOS)).build().getSumFieldsValue());
        assertEquals(List.of(), builder().withSumFields("preco", null).withFields("nome", null)
                .withPage(new PageImpl<>(PRODUTOS)).build().getSumFieldsValue());
    }

    @Test
    @SuppressWarnings("deprecation")
    void wholeListHasNoOverflowText() {
        // A plain list and a page whose total equals its content both give null, which is the
        // value the PDF and XLS exporters skip.
        assertNull(builder().withItems(PRODUTOS).build().getMaxRecordExcedido());
        assertNull(builder().withPage(new PageImpl<>(PRODUTOS, PageRequest.of(0, 3), 3)).build().getMaxRecordExcedido());
    }
}
