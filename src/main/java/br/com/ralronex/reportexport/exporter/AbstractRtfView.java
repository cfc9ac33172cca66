package br.com.ralronex.reportexport.exporter;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.view.AbstractView;

import lombok.SneakyThrows;

/**
 * @category [RELATÓRIO] - View base dos arquivos no formato RTF
 */
public abstract class AbstractRtfView extends AbstractView {

	public AbstractRtfView() {
		setContentType("application/rtf");
	}

	@Override
	@SneakyThrows
	protected void renderMergedOutputModel(Map<String, Object> model, HttpServletRequest request,
			HttpServletResponse response) {
		response.setContentType(getContentType());
		buildRtfDocument(response);
	}

	/**
	 * Methodo que grava o documento na resposta
	 */
	protected abstract void buildRtfDocument(HttpServletResponse response);

}
