/*
 * Exports a report as a PDF download through a Spring AbstractPdfView built for each call. The PDF
 * holds the report's header lines, a blank paragraph, then one table with the header labels, the
 * masked item rows and the totals. The anonymous view is rendered straight into the request and
 * response carried by the ReportParam.
 */
package br.com.ralronex.reportexport.exporter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.view.document.AbstractPdfView;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

/**
 * @category [RELATÓRIO] - Classe responsável pelo exportação dos dados para o
 *           formato PDF
 */
public final class ReportExportPDF {

	private ReportExportPDF() {
	}

	/**
	 * Methodo responsável por gerar o arquivo Pdf
	 */
	public static void build(final ReportViewData reportViewData, final ReportParam param) throws Throwable {
		AbstractPdfView pdfView = new AbstractPdfView() {

			@Override
			protected void buildPdfDocument(Map<String, Object> model, Document document, PdfWriter writer,
					HttpServletRequest request, HttpServletResponse response) throws Exception {
				response.setHeader("Content-Disposition", "attachment; filename=\"" + param.getReportTitle() + ".pdf\"");

				// Null lines are skipped, such as an unset subtitle or the overflow text when the
				// page holds every record.
				for (String line : Arrays.asList(param.getNomeEntidade(), param.getReportTitle(), param.getReportSubTitle(),
						param.getMaxRecordExcedido(reportViewData.getItems().size()), param.horaGeracao())) {
					if (line != null) {
						document.add(new Paragraph(line));
					}
				}
				document.add(new Paragraph(" "));

				// Cabeçalho, itens e totais
				PdfPTable table = new PdfPTable(reportViewData.getFields().size());
				table.setWidthPercentage(100);
				// PdfPTable fills cells left to right and wraps after as many cells as there are
				// fields, so headers, rows and totals line up only while each holds one value per
				// field; an empty totals list adds no cells.
				reportViewData.getHeaderFields().forEach(table::addCell);
				for (List<String> row : ReportParam.getMaskedRows(reportViewData)) {
					row.forEach(table::addCell);
				}
				reportViewData.getSumFieldsValue().forEach(table::addCell);
				document.add(table);
			}
		};
		// The model is empty because the view reads only the captured reportViewData and param.
		pdfView.render(new HashMap<String, Object>(), param.getRequest(), param.getResponse());
	}

}
