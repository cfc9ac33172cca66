package br.com.ralronex.reportexport.exporter;

import br.com.ralronex.core.metamodel.MetaModelField;
import br.com.ralronex.core.utils.NumberUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.apache.commons.lang3.StringUtils;

/**
 * What one export call needs: the report, and the request and response it writes into.
 */
@FieldDefaults(level = AccessLevel.PRIVATE)
@RequiredArgsConstructor
public class ReportParam {

    private static final Locale PT_BR = new Locale("pt", "BR");
    final ReportViewData reportViewData;
    @Getter
    final HttpServletRequest request;
    @Getter
    final HttpServletResponse response;
    /**
     * Computed on first use, since the fixed-width exporters ask for it once per cell.
     */
    int[] widthsFieldsTab;

    public String getNomeEntidade() {
        return reportViewData.getNomeEntidade();
    }

    public String getReportTitle() {
        return reportViewData.getReportTitle();
    }

    public String getReportSubTitle() {
        return reportViewData.getReportSubTitle();
    }

    public String getMaxRecordExcedido(int qtdeRegistros) {
        return reportViewData.getMaxRecordExcedido();
    }

    public String horaGeracao() {
        return "Gerado em: " + reportViewData.getHoraGeracao();
    }

    /**
     * One width per column: the longest of the header label and the masked values, plus one
     * blank that keeps the columns apart.
     */
    public int[] getWidthsFieldsTab() {
        if (widthsFieldsTab == null) {
            List<String> headerFields = reportViewData.getHeaderFields();
            int[] widths = new int[Math.max(headerFields.size(), reportViewData.getFields().size())];
            for (int i = 0; i < headerFields.size(); i++) {
                widths[i] = headerFields.get(i).length() + 1;
            }
            for (List<String> row : getMaskedRows(reportViewData)) {
                for (int i = 0; i < row.size(); i++) {
                    widths[i] = Math.max(widths[i], row.get(i).length() + 1);
                }
            }
            widthsFieldsTab = widths;
        }
        return widthsFieldsTab;
    }

    /**
     * The items as rows of masked values, an empty string for null.
     */
    static List<List<String>> getMaskedRows(ReportViewData reportViewData) {
        return reportViewData.getItems().stream()
                .map(item -> reportViewData.getFields().stream()
                        .map(field -> getMaskedValue(field, item))
                        .collect(Collectors.toList()))
                .collect(Collectors.toList());
    }

    private static String getMaskedValue(MetaModelField field, Object item) {
        Object value = ReportViewData.getFieldValue(field, item);
        return value == null ? "" : setMask(field.getDataType(), value.toString());
    }

    /**
     * The display mask by data type: decimals in pt-BR with two places, dates as day/month/year.
     * A blank value and any other type stay as they are.
     */
    public static String setMask(Class<?> dataType, String value) {
        if (StringUtils.isBlank(value)) {
            return value;
        }
        if (dataType == BigDecimal.class || dataType == Double.class || dataType == Float.class) {
            DecimalFormat format = new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(PT_BR));
            return format.format(NumberUtils.formatBigDecimal(new BigDecimal(value)));
        }
        if (dataType == LocalDate.class) {
            return LocalDate.parse(value).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
        }
        if (dataType == LocalDateTime.class) {
            return LocalDateTime.parse(value).format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss"));
        }
        return value;
    }
}
