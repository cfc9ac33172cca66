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

import lombok.SneakyThrows;

/**
 * @category [RELATÓRIO] - Classe responsável pelo exportação dos dados para o
 *           formato TXT
 */
public final class ReportExportTXT {

	private ReportExportTXT() {
	}

	/**
	 * Methodo que completa com espaços em branco a direita e limita a variavel a um
	 * tamanho
	 */
	private static String formatStr(String field, int tam) {
		field = StringUtils.rightPad(field, tam);
		return field.substring(0, tam);
	 }

	/**
	 * Methodo responsável por gerar o arquivo Txt
	 */
	public static void build(final ReportViewData reportViewData, final ReportParam param) throws Throwable {
		AbstractTxtView txtView = new AbstractTxtView() {
			
			@Override
			@SneakyThrows
			protected void buildTxtDocument(HttpServletResponse response) {
				
				StringBuilder header = new StringBuilder();
				header.append("attachment; filename=").append("\"").append(param.getReportTitle()).append(".txt").append("\"");
				response.setHeader("Content-Disposition", header.toString());
				
				OutputStreamWriter oswriter = new OutputStreamWriter(response.getOutputStream());
				
				if (param.getNomeEntidade() != null) {
					oswriter.write(param.getNomeEntidade());
					oswriter.write("\n");
				}
				if (param.getReportTitle() != null) {
					oswriter.write(param.getReportTitle());
					oswriter.write("\n");
				}
				if (param.getReportSubTitle() != null) {
					oswriter.write(param.getReportSubTitle());
					oswriter.write("\n");
				}
				if (param.getMaxRecordExcedido(reportViewData.getItems().size()) != null) {
					oswriter.write(param.getMaxRecordExcedido(reportViewData.getItems().size()));
					oswriter.write("\n");
				}
				oswriter.write(param.horaGeracao());

				oswriter.write("\n\n");

				/******* Cabeçalho *******/
				int i = 0;
				for (String labelName : reportViewData.getHeaderFields()) {					
					oswriter.write(formatStr(labelName, param.getWidthsFieldsTab()[i++]));
				}
				oswriter.write("\n");

				/******* Valores dos campos *******/
				Object value;
				for (Object itemObj : reportViewData.getItems()) {
					i = 0;
					for (MetaModelField meta : reportViewData.getFields()) {
						value = ReportViewData.getFieldValue(meta, itemObj);
						
						String fieldValue = "";
						if (value != null) {
							fieldValue = ReportParam.setMask(meta.getDataType(), value.toString());						

						}
						fieldValue = formatStr(fieldValue, param.getWidthsFieldsTab()[i++]);
						oswriter.write(fieldValue);
					}
					oswriter.write("\n");
				}

				oswriter.close();
			}			
		};
		txtView.render(new HashMap<String, Object>(), param.getRequest(), param.getResponse());
	}

	/**
	 * Valida se o documento é um Txt válido e caso o tamanho da linha indicada não
	 * bata com o esperado retorna false
	 */
	public static Boolean isTxt(byte[] docByte, Integer numLinha, Integer tamLinha) throws IOException {
		// Contador de linhas lidas, a partir de 1
		int i = 0;
		try (InputStream input = new ByteArrayInputStream(docByte)) {
			try (BufferedReader bfReader = new BufferedReader(new InputStreamReader(input))) {
				String line;
				while ((line = bfReader.readLine()) != null) {
					// Compara o tamanho da linha indicada
					if (++i == numLinha) {
						return line.length() == tamLinha;
					}
				}
			}
		}
		return Boolean.FALSE;
	}
}
