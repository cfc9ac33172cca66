/*
 * Writes report items as a semicolon-separated CSV attachment to the servlet response, and checks
 * whether a byte array holds CSV with an expected column count. build defines the writing as an
 * anonymous view callback, which runs when render is given the request and response carried by
 * param. The callback writes optional preamble lines, the generation time, a blank line, a header
 * row and then one row per item.
 */
package br.com.ralronex.reportexport.exporter;

import br.com.ralronex.core.metamodel.MetaModelField;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

/**
 * @category [RELATÓRIO] - Classe responsável pelo exportação dos dados para o
 *           formato CSV
 */
public final class ReportExportCSV {

	private ReportExportCSV() {
	}

	/**
	 * Methodo responsável por gerar o arquivo Csv
	 */
	public static void build(final ReportViewData reportViewData, final ReportParam param) throws Throwable {
		AbstractCsvView csvView = new AbstractCsvView() {
			
			@Override
			protected void buildCsvDocument(HttpServletResponse response) throws Throwable {
				StringBuilder header = new StringBuilder();
				header.append("attachment; filename=").append("\"").append(param.getReportTitle()).append(".csv").append("\"");
				response.setHeader("Content-Disposition", header.toString());
				
				OutputStreamWriter oswriter = new OutputStreamWriter(response.getOutputStream());
				if (param.getNomeEntidade() != null) {
					oswriter.write(param.getNomeEntidade());
					oswriter.write(System.lineSeparator());
				}
				if (param.getReportTitle() != null) {
					oswriter.write(param.getReportTitle());
					oswriter.write(System.lineSeparator());
				}
				if (param.getReportSubTitle() != null) {
					oswriter.write(param.getReportSubTitle());
					oswriter.write(System.lineSeparator());
				}
				// getMaxRecordExcedido is called twice with the item count, and its line is
				// written only when it returns non-null.
				if (param.getMaxRecordExcedido(reportViewData.getItems().size()) != null) {
					oswriter.write(param.getMaxRecordExcedido(reportViewData.getItems().size()));
					oswriter.write(System.lineSeparator());
				}
				oswriter.write(param.horaGeracao());
				oswriter.write(System.lineSeparator());
				// pula uma linha no arquivo
				oswriter.write(System.lineSeparator());
				
				// Cabeçalho do arquivo		
				for (String fieldHeaderName : reportViewData.getHeaderFields()) {
					// Every header name and cell is followed by ";", so each row ends with a
					// trailing separator.
					oswriter.write(fieldHeaderName);
					oswriter.write(";");				 
				}		
				oswriter.write(System.lineSeparator());
						
				// Grava os itens do arquivo
				Object value;
				String fieldValue;
				for (Object itemObj : reportViewData.getItems()) {					
					// Cells are positional, so getFields must list fields in the same order as
					// getHeaderFields.
					for (MetaModelField meta : reportViewData.getFields()) {
						value = ReportViewData.getFieldValue(meta, itemObj);		
				
						if (value != null) {
							fieldValue = ReportParam.setMask(meta.getDataType(), value.toString());						
						}  
						else {
							// A null value is masked as a single space rather than skipped, so the
							// row keeps one cell per field.
							fieldValue = ReportParam.setMask(meta.getDataType(), " ");						
						}
						// A value containing ;, ", CR or LF is quoted with inner quotes doubled,
						// e.g. a"b;c becomes "a""b;c".
						if (StringUtils.containsAny(fieldValue, ";\"\r\n")) {
							fieldValue = "\"" + fieldValue.replace("\"", "\"\"") + "\"";
						}
						oswriter.write(fieldValue);
						oswriter.write(";");												
					}
				oswriter.write(System.lineSeparator());	
				}
			// Closing the writer flushes its buffered text into the response stream.
			oswriter.close();
			}		
		};
		
		csvView.render(new HashMap<String, Object>(), param.getRequest(), param.getResponse());
	}

	/**
	 * Valida se o documento é um Csv válido e caso a quantidade de colunas não bata
	 * com o esperado retorna false
	 */
	public static Boolean isCsv(byte[] docByte, Integer qtdeColunas) {

		try (InputStream input = new ByteArrayInputStream(docByte)) {
			try (BufferedReader bfReader = new BufferedReader(new InputStreamReader(input))) {
				// pula o cabeçalho
				String line;
				// Lines without ";" are skipped, and only the first line containing one decides
				// the result; if there is none, or reading fails, the result is false.
				while ((line = bfReader.readLine()) != null) {
					// Separa os campos da primeira linha com ";"
					if (line.contains(";")) {
						String[] qtde = line.split(";");
						// String.split drops trailing empty strings, so a row written by build
						// such as "A;B;C;" counts as 3 columns.
						return qtde.length == qtdeColunas;
					}
				}
			}

		} catch (IOException e) {
			return Boolean.FALSE;
		}

		return Boolean.FALSE;
	}

}
