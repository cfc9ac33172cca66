package br.com.ralronex.reportexport.exporter;

import org.springframework.web.servlet.ModelAndView;

/**
 * The HTML report: the view "report" that the library ships, with the data under "report" and
 * the masked values under "rows", since a template can't read private fields.
 */
public class ReportViewModel extends ModelAndView {

    public ReportViewModel(ReportViewData reportViewData) {
        super("report");
        addObject("report", reportViewData);
        addObject("rows", ReportParam.getMaskedRows(reportViewData));
    }
}
