/*
 * Runs every export of the example products into a mock response and reads the bytes back as text
 * lines or with the matching PDF or spreadsheet library. Each test checks the attachment name, the
 * masked cells and the totals. The shared data sets only a title and a fixed generation time, so
 * the header lines before the blank line are exactly those two. JUnit makes a new instance for
 * each test, so the mock response starts empty every time.
 */
package br.com.ralronex.reportexport.exporter;

import static br.com.ralronex.reportexport.example.ReportExampleApplication.META_MODEL;
import static br.com.ralronex.reportexport.example.ReportExampleApplication.PRODUTOS;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.ralronex.core.metamodel.MetaModel;
import br.com.ralronex.reportexport.example.ReportExampleApplication.Produto;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.ThrowingConsumer;
import org.springframework.data.domain.PageImpl;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * Each export of the example's records, read back.
 */
class ReportExportTest {

    /** Widths: "Café torrado", "1.234,50", "Quantidade" and "05/03/2027", each plus one. */
    private static final int TABLE_LINE_LENGTH = 13 + 9 + 11 + 11;

    /**
     * A PageImpl over the whole list gives no overflow text, and no entity name or subtitle is
     * set, so those lines are left out.
     */
    private final ReportViewData data = ReportViewData.builder(META_MODEL)
            .withTitle("Produtos")
            .withHoraGeracao("17/12/2026 10:00:00")
            .withHeaderFields("Nome,Preço,Quantidade,Validade")
            .withFields("nome,preco,quantidade,validade", null)
            .withSumFields("preco,quantidade", null)
            .withPage(new PageImpl<>(PRODUTOS))
            .build();
    private final MockHttpServletResponse response = new MockHttpServletResponse();
    private final ReportParam param = new ReportParam(data, new MockHttpServletRequest(), response);

    private void assertAttachment(String fileName) {
        assertEquals("attachment; filename=\"" + fileName + "\"", response.getHeader("Content-Disposition"));
    }

    /**
     * lines() splits on any line terminator, so the checks hold whichever line separator the
     * exporter writes.
     */
    private List<String> lines() {
        return new String(response.getContentAsByteArray(), UTF_8).lines().toList();
    }

    @Test
    void pdf() throws Throwable {
        data.toPDF(param);
        assertAttachment("Produtos.pdf");
        String text = new PdfTextExtractor(new PdfReader(response.getContentAsByteArray())).getTextFromPage(1);
        assertTrue(text.contains("Gerado em: 17/12/2026 10:00:00"), text);
        assertTrue(text.contains("Café torrado") && text.contains("1.234,50"), text);
        // The totals are 1234.5 + 4.99 + 8.75 = 1248.24 and 10 + 25 = 35.00, both unmasked; the
        // extracted text is expected to hold the two adjacent cells separated by one space.
        assertTrue(text.contains("1248.24 35.00"), text);
    }

    @Test
    void xls() throws Exception {
        data.toXLS(param);
        assertAttachment("Produtos.xls");
        Sheet sheet = new HSSFWorkbook(new ByteArrayInputStream(response.getContentAsByteArray())).getSheetAt(0);
        // título, hora, linha em branco, cabeçalho, três itens e os totais
        assertEquals("Produtos", sheet.getRow(0).getCell(0).getStringCellValue());
        // Row 3 holds the header labels and row 4 the first item; Açúcar's null quantity in row 5
        // is an empty string, and row 7, after the three items, holds the totals.
        assertEquals("Preço", sheet.getRow(3).getCell(1).getStringCellValue());
        assertEquals("1.234,50", sheet.getRow(4).getCell(1).getStringCellValue());
        assertEquals("", sheet.getRow(5).getCell(2).getStringCellValue());
        assertEquals("35.00", sheet.getRow(7).getCell(2).getStringCellValue());
    }

    @Test
    void csv() throws Throwable {
        data.toCSV(param);
        assertAttachment("Produtos.csv");
        // Each cell ends with a semicolon, and a null value is written as a single space rather
        // than left empty as in the XLS cell.
        assertEquals(List.of("Produtos", "Gerado em: 17/12/2026 10:00:00", "",
                "Nome;Preço;Quantidade;Validade;",
                "Café torrado;1.234,50;10;05/03/2027;",
                "Açúcar;4,99; ;20/01/2027;",
                "Feijão;8,75;25; ;"), lines());
        // isCsv accepts the output when told 4 columns and rejects it when told 5.
        assertTrue(ReportExportCSV.isCsv(response.getContentAsByteArray(), 4));
        assertFalse(ReportExportCSV.isCsv(response.getContentAsByteArray(), 5));
    }

    @Test
    void csvQuotesValueWithSeparatorQuoteOrLineBreak() throws Throwable {
        ReportViewData arroz = ReportViewData.builder(META_MODEL)
                .withHeaderFields("Nome,Quantidade")
                .withFields("nome,quantidade", null)
                .withPage(new PageImpl<>(List.of(new Produto("Arroz \"tipo 1\"; 5\nkg", null, 1, null))))
                .build();
        arroz.toCSV(new ReportParam(arroz, new MockHttpServletRequest(), response));
        String csv = response.getContentAsString(UTF_8);
        // A name holding the separator, quotes and a line break is enclosed in quotes with the
        // inner quotes doubled, and its line break stays inside the quoted value; the row ends
        // with the platform line separator.
        assertTrue(csv.endsWith(System.lineSeparator() + "\"Arroz \"\"tipo 1\"\"; 5\nkg\";1;" + System.lineSeparator()), csv);
    }

    @Test
    void txt() throws Throwable {
        data.toTXT(param);
        assertAttachment("Produtos.txt");
        // Each column is padded to its width from getWidthsFieldsTab: the longest of label and
        // masked values plus one. Example: Quantidade has 10 characters, so its column is 11 wide,
        // and the 25 below it is followed by 9 blanks.
        assertEquals(List.of("Produtos", "Gerado em: 17/12/2026 10:00:00", "",
                "Nome         Preço    Quantidade Validade   ",
                "Café torrado 1.234,50 10         05/03/2027 ",
                "Açúcar       4,99                20/01/2027 ",
                "Feijão       8,75     25                    "), lines());
        // isTxt takes a column count and the table line length of 13 + 9 + 11 + 11 = 44; one
        // character less or 8 columns both fail.
        assertTrue(ReportExportTXT.isTxt(response.getContentAsByteArray(), 4, TABLE_LINE_LENGTH));
        assertFalse(ReportExportTXT.isTxt(response.getContentAsByteArray(), 4, TABLE_LINE_LENGTH - 1));
        assertFalse(ReportExportTXT.isTxt(response.getContentAsByteArray(), 8, TABLE_LINE_LENGTH));
    }

    @Test
    void rtf() throws Throwable {
        data.toRTF(param);
        assertAttachment("Produtos.rtf");
        assertEquals("application/rtf", response.getContentType());
        // The RTF text lines hold the same padded item line as the TXT export, at the same index
        // 4.
        assertEquals("Café torrado 1.234,50 10         05/03/2027 ", lines().get(4));
        assertTrue(ReportExportRTF.isRtf(response.getContentAsByteArray(), 5, TABLE_LINE_LENGTH));
    }

    @Test
    void doc() throws Throwable {
        data.toDOC(param);
        assertAttachment("Produtos.doc");
        assertEquals("application/msword", response.getContentType());
        assertEquals("Café torrado 1.234,50 10         05/03/2027 ", lines().get(4));
        // The DOC content type and its padded item line match the RTF case.
        assertTrue(ReportExportDOC.isDoc(response.getContentAsByteArray(), 5, TABLE_LINE_LENGTH));
    }

    /** Só tem getter: o MetaModel faz de codigo uma coluna calculada. */
    public static class Lote {
        public String getCodigo() {
            return "L-01";
        }
    }

    @Test
    void textExportsReadCalculatedField() throws Throwable {
        // An empty caption map leaves the caption as codigo; only the header label Código is
        // given.
        ReportViewData lotes = ReportViewData.builder(new MetaModel(Lote.class, Map.of()))
                .withHeaderFields("Código")
                .withFields("codigo", null)
                .withPage(new PageImpl<>(List.of(new Lote())))
                .build();
        // Only the text-based exports are looped, each into a new response, so one output cannot
        // satisfy another export's check.
        List<ThrowingConsumer<ReportParam>> exports = List.of(lotes::toCSV, lotes::toTXT, lotes::toRTF, lotes::toDOC);
        for (ThrowingConsumer<ReportParam> export : exports) {
            MockHttpServletResponse out = new MockHttpServletResponse();
            export.accept(new ReportParam(lotes, new MockHttpServletRequest(), out));
            assertTrue(out.getContentAsString(UTF_8).contains("L-01"));
        }
    }

    @Test
    void setMaskByDataType() {
        assertEquals("1.234,50", ReportParam.setMask(BigDecimal.class, "1234.5"));
        // 0.005 rounds half-up to 0,01; a blank value comes back unchanged, and a String type
        // keeps the raw text with its dot.
        assertEquals("0,01", ReportParam.setMask(Double.class, "0.005"));
        assertEquals("05/03/2026", ReportParam.setMask(LocalDate.class, "2026-03-05"));
        assertEquals("05/03/2026 14:30:00", ReportParam.setMask(LocalDateTime.class, "2026-03-05T14:30"));
        assertEquals(" ", ReportParam.setMask(BigDecimal.class, " "));
        assertEquals("1234.5", ReportParam.setMask(String.class, "1234.5"));
    }
}
