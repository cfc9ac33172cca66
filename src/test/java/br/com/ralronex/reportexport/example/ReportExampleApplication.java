/*
 * Runs a small Spring Boot web app whose controller serves an in-memory product list as an HTML
 * report or as a file download. Each request rebuilds ReportViewData from a fixed MetaModel and a
 * page of the list. The optional max parameter changes only how many products are shown; the page
 * total stays the full list size. The exporter tests reuse PRODUTOS and META_MODEL as shared
 * fixtures.
 */
package br.com.ralronex.reportexport.example;

import br.com.ralronex.core.metamodel.MetaModel;
import br.com.ralronex.reportexport.exporter.ReportParam;
import br.com.ralronex.reportexport.exporter.ReportViewData;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.AllArgsConstructor;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;

/**
 * Example host app: a Spring MVC web app that shows its own records with report-export.
 */
@SpringBootApplication
@Controller
public class ReportExampleApplication {

    /**
     * Has no getters, so MetaModel finds each column as a declared field and none is calculated.
     */
    @AllArgsConstructor
    public static class Produto {
        String nome;
        BigDecimal preco;
        Integer quantidade;
        LocalDate validade;
    }

    /**
     * Holds one null quantity and one null expiry; the exports show these blank and the totals
     * skip them.
     */
    public static final List<Produto> PRODUTOS = List.of(
            new Produto("Café torrado", new BigDecimal("1234.5"), 10, LocalDate.of(2027, 3, 5)),
            new Produto("Açúcar", new BigDecimal("4.99"), null, LocalDate.of(2027, 1, 20)),
            new Produto("Feijão", new BigDecimal("8.75"), 25, null));

    /**
     * Keys are the simple class name and field name, matching the fieldFullPath that MetaModel
     * builds.
     */
    public static final MetaModel META_MODEL = new MetaModel(Produto.class, Map.of(
            "Produto.nome", "Nome", "Produto.preco", "Preço",
            "Produto.quantidade", "Quantidade", "Produto.validade", "Validade"));

    public static void main(String[] args) {
        SpringApplication.run(ReportExampleApplication.class, args);
    }

    /**
     * The first max records (default: all) as a page of the whole list.
     */
    private ReportViewData report(Integer max) {
        // A null max shows every product; a larger max is clamped for subList but still used as
        // the page size, and a max below one makes the page request fail. Example: max 2 gives two
        // products on a page of size 2 with total 3, which produces the overflow text.
        int size = max == null ? PRODUTOS.size() : max;
        List<Produto> content = PRODUTOS.subList(0, Math.min(size, PRODUTOS.size()));
        return ReportViewData.builder(META_MODEL)
                .withNomeEntidade("Mercado Exemplo")
                .withTitle("Produtos")
                .withSubTitle("Estoque atual")
                .withHeaderFields("Nome,Preço,Quantidade,Validade")
                .withFields("nome,preco,quantidade,validade", null)
                .withSumFields("preco,quantidade", null)
                .withPage(new PageImpl<>(content, PageRequest.of(0, size), PRODUTOS.size()))
                .build();
    }

    @GetMapping("/relatorio")
    public ModelAndView relatorio(@RequestParam(required = false) Integer max) {
        return report(max).toHtml();
    }

    @GetMapping("/relatorio.{formato}")
    public void exportar(@PathVariable String formato, @RequestParam(required = false) Integer max,
                         HttpServletRequest request, HttpServletResponse response) throws Throwable {
        ReportViewData data = report(max);
        ReportParam param = new ReportParam(data, request, response);
        // The path suffix picks the exporter, and each exporter writes its own attachment into the
        // response; any other suffix gets 404.
        switch (formato) {
            case "pdf": data.toPDF(param); break;
            case "xls": data.toXLS(param); break;
            case "csv": data.toCSV(param); break;
            case "txt": data.toTXT(param); break;
            case "rtf": data.toRTF(param); break;
            case "doc": data.toDOC(param); break;
            default: response.sendError(HttpServletResponse.SC_NOT_FOUND);
        }
    }
}
