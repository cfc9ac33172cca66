/*
 * Exports a report as an XLS download through a Spring AbstractXlsView built for each call,
 * writing one sheet. The sheet holds the header lines, a blank row, the header labels, the masked
 * item rows and, when any column is summed, a totals row. Every cell is written as a string, so
 * numbers and dates keep the pt-BR masks from ReportParam rather than becoming numeric cells.
 */
package br.com.ralronex.reportexport.exporter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.web.servlet.view.document.AbstractXlsView;

import lombok.SneakyThrows;

/**
 * @category [RELATÓRIO] - Classe responsável pelo exportação dos dados para o
 *           formato XLS
 */
public final class ReportExportXLS {

	private ReportExportXLS() {
	}

	/**
	 * Grava os valores numa nova linha da planilha
	 */
	private static void addRow(Sheet sheet, List<String> values) {
		// The next index is the number of rows created so far, so rows stack in call order, and an
		// empty list still creates a row, which is how the blank separator is made. Example: with
		// only a title and the generation time, the blank lands in row 2 and the header labels in
		// row 3.
		Row row = sheet.createRow(sheet.getPhysicalNumberOfRows());
		for (int i = 0; i < values.size(); i++) {
			row.createCell(i).setCellValue(values.get(i));
		}
	}

	/**
	 * Methodo responsável por gerar o arquivo Xls
	 */
	@SneakyThrows
	public static void build(final ReportViewData reportViewData, final ReportParam param) {
		AbstractXlsView xlsView = new AbstractXlsView() {

			@Override
			protected void buildExcelDocument(Map<String, Object> model, Workbook workbook, HttpServletRequest request,
					HttpServletResponse response) {
				response.setHeader("Content-Disposition", "attachment; filename=\"" + param.getReportTitle() + ".xls\"");

				Sheet sheet = workbook.createSheet();
				for (String line : Arrays.asList(param.getNomeEntidade(), param.getReportTitle(), param.getReportSubTitle(),
						param.getMaxRecordExcedido(reportViewData.getItems().size()), param.horaGeracao())) {
					if (line != null) {
						addRow(sheet, Arrays.asList(line));
					}
				}
				// pula uma linha na planilha
				addRow(sheet, Arrays.asList());

				addRow(sheet, reportViewData.getHeaderFields());
				ReportParam.getMaskedRows(reportViewData).forEach(row -> addRow(sheet, row));
				// With no summed column the list is empty and the step is skipped, so the sheet
				// ends at the last item.
				if (!reportViewData.getSumFieldsValue().isEmpty()) {
					addRow(sheet, reportViewData.getSumFieldsValue());
				}
			}
		};
		xlsView.render(new HashMap<String, Object>(), param.getRequest(), param.getResponse());
	}

}
