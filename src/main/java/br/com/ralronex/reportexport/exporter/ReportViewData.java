/*
 * Assembles the data for one tabular report export and passes it to format-specific exporters. A
 * nested builder bound to a metamodel collects titles, header captions, column fields, optional
 * sum fields and a page of items. build() then computes one total per column before constructing
 * the object, whose fields are final. The to* methods hand the finished object to an exporter or
 * wrap it in a view model. getFieldValue reads one column value from an item and is shared with
 * the totals computation.
 */
package br.com.ralronex.reportexport.exporter;

import br.com.ralronex.core.metamodel.MetaModel;
import br.com.ralronex.core.metamodel.MetaModelField;
import br.com.ralronex.core.utils.NumberUtils;
import br.com.ralronex.core.utils.ReflectionUtils;

import com.google.common.base.Splitter;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.experimental.FieldDefaults;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;

@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@Getter
public class ReportViewData {

    /**
     * Placeholder for a column without a total; calcListSumFields also compares against it to tell
     * whether any column got a total at all.
     */
    private static final String EMPTY_VALUE = " ";
    /**
     * Read from the JVM default when each instance is created; no constructor argument or builder
     * method sets it.
     */
    Locale locale = Locale.getDefault();
    String nomeEntidade;
    String reportTitle;
    String reportSubTitle;
    String horaGeracao;
    String searchFilter;
    String maxRecordExcedido;
    List<String> headerFields;
    List<MetaModelField> fields;
    List<MetaModelField> sumFields;
    /// Esta lista deverá ter a mesma quantidade de itens
    /// que a lista de campos pois os valores não calculados
    /// deverão ficar em branco.
    List<String> sumFieldsValue;
    /**
     * The constructor reads content from it at once, so it must be non-null; the builder defaults
     * it to an empty page.
     */
    Page<?> page;
    List<?> items;

    protected ReportViewData(String nomeEntidade,
                             String reportTitle,
                             String reportSubTitle,
                             String horaGeracao,
                             String searchFilter,
                             String maxRecordExcedido,
                             List<String> headerFields,
                             List<MetaModelField> fields,
                             List<MetaModelField> sumFields,
                             List<String> sumFieldsValue,
                             Page<?> page) {
        this.nomeEntidade = nomeEntidade;
        this.reportTitle = reportTitle;
        this.reportSubTitle = reportSubTitle;
        this.horaGeracao = horaGeracao;
        this.searchFilter = searchFilter;
        this.maxRecordExcedido = maxRecordExcedido;
        this.headerFields = headerFields;
        this.sumFields = sumFields;
        this.sumFieldsValue = sumFieldsValue;
        this.fields = fields;
        this.page = page;
        // Items always come from the page, so data given through withPage or withItems reaches the
        // exporters the same way; the builder's own items list is not passed in.
        this.items = page.getContent();
    }

    public static Builder builder(MetaModel metaModel) {
        return new Builder(metaModel);
    }

    /**
     * Calculated fields are read through the getter that ReflectionUtils resolves; the rest are
     * read straight from the field. getDeclaredField only sees fields declared on the item's
     * runtime class itself, so a field declared on a superclass raises NoSuchFieldException. obj
     * must be non-null, which calcSumField checks before calling.
     */
    static Object getFieldValue(MetaModelField modelField, Object obj) {
        try {
            if (modelField.isCalculatedModel()) {
                Method method = ReflectionUtils.getGetterMethod(obj.getClass(), modelField.getFieldName());
                return method.invoke(obj);
            } else {
                Field field = obj.getClass().getDeclaredField(modelField.getFieldName());
                field.setAccessible(true);
                return field.get(obj);
            }

        } catch (IllegalAccessException | NoSuchFieldException | InvocationTargetException e) {
            // A missing field, an access failure and an exception thrown inside a getter all end
            // up as this one message.
            throw new IllegalArgumentException(String.format("Não foi encontrado o campo %s na classe %s.", modelField.getFieldName(), obj.getClass().getSimpleName()));
        }
    }

    public ReportViewModel toReportModelAndView() {
        return new ReportViewModel(this);
    }

    /**
     * Same result as toReportModelAndView.
     */
    public ReportViewModel toHtml() {
        return toReportModelAndView();
    }

    /**
     * Each exporter receives this whole object and reads titles, fields, totals and items from it.
     */
    public void toPDF(ReportParam param) throws Throwable {
        ReportExportPDF.build(this, param);
    }

    public void toXLS(ReportParam param) {
        ReportExportXLS.build(this, param);
    }

    public void toCSV(ReportParam param) throws Throwable {
        ReportExportCSV.build(this, param);
    }

    public void toTXT(ReportParam param) throws Throwable {
        ReportExportTXT.build(this, param);
    }

    public void toRTF(ReportParam param) throws Throwable {
        ReportExportRTF.build(this, param);
    }

    public void toDOC(ReportParam param) throws Throwable {
        ReportExportDOC.build(this, param);
    }

    public static final class Builder {

        private static final Integer DECIMAL_SCALE = 2;
        private final MetaModel metaModel;
        private String nomeEntidade;
        private String reportTitle;
        private String reportSubTitle;
        private String searchFilter;
        /**
         * Stamped when the builder is created, not when build() runs, using a day-first pattern
         * with seconds; withHoraGeracao replaces it.
         */
        private String horaGeracao = LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss"));
        private String maxRecordExcedido;

        private List<String> headerFields;

        private List<MetaModelField> sumFields;

        private List<MetaModelField> fields;

        private List<?> items;

        private Page<?> page = Page.empty();

        protected Builder(MetaModel metaModel) {
            this.metaModel = Objects.requireNonNull(metaModel, "O metaModel não pode ser nulo");
        }

        public Builder withTitle(String title) {
            this.reportTitle = title;
            return this;
        }

        public Builder withSubTitle(String subTitle) {
            this.reportSubTitle = subTitle;
            return this;
        }

        public Builder withNomeEntidade(String nomeEntidade) {
            this.nomeEntidade = nomeEntidade;
            return this;
        }

        public Builder withHoraGeracao(String horaGeracao) {
            this.horaGeracao = horaGeracao;
            return this;
        }

        public Builder withSearchFilter(String searchFilter) {
            this.searchFilter = searchFilter;
            return this;
        }

        public Builder withMaxRecordExcedido(String maxRecordExcedido) {
            this.maxRecordExcedido = maxRecordExcedido;
            return this;
        }

        public Builder withHeaderFields(String headerFields) {
            // Splits on commas, trims each entry and drops empty ones, so "Nome, ,Valor" becomes
            // ["Nome", "Valor"].
            this.headerFields = Splitter.on(",").omitEmptyStrings().trimResults().splitToList(headerFields);
            return this;
        }

        public Builder withFields(String fields, Integer limit) {
            this.fields = metaModel.getFields(fields, limit).collect(Collectors.toList());
            // Each field returned by the metamodel gets its caption looked up by its full path.
            this.fields.forEach(field -> field.setCaption(metaModel.getCaption(field.getFieldFullPath())));
            return this;
        }

        /**
         * A null argument leaves sumFields unchanged, which is null unless set earlier, so
         * calcListSumFields then yields no totals.
         */
        public Builder withSumFields(String sumFields, Integer limit) {
            if (sumFields != null) {
                this.sumFields = metaModel.getFields(sumFields, limit).collect(Collectors.toList());
            }
            return this;
        }

        public Builder withPage(Page<?> page) {
            this.page = Objects.requireNonNull(page, "A página não pode ser nula para montar o relatório");
            this.items = page.getContent();
            // hasNext means records exist beyond this page; for example, 500 listed of 1200 total
            // produces "listando 500 de 1200 registros."
            if (page.hasNext()) {
                this.maxRecordExcedido = String.format("Excedeu número máximo de registros, listando %d de %d registros.", page.getNumberOfElements(), page.getTotalElements());
            }

            return this;
        }

        @Deprecated
        public Builder withItems(List<?> items) {
            this.items = Objects.requireNonNull(items, "A lista de itens não pode ser nula para montar o relatório");
            // The list is wrapped as a single page with no next page, so no limit message is set
            // here, and a message set earlier is kept.
            this.page = new PageImpl<>(items);
            return this;
        }

        /**
         * Adds up one column over all items, skipping null items and null values. BigDecimal
         * values go through formatBigDecimal as they are. Other values are converted through their
         * string form and scaled to two decimals, so an Integer 3 becomes "3" and then 3 at scale
         * 2. A value whose string is not numeric makes the BigDecimal constructor throw
         * NumberFormatException.
         */
        private String calcSumField(MetaModelField modelField) {
            BigDecimal value = BigDecimal.ZERO;
            for (Object obj : this.items) {
                if (Objects.nonNull(obj)) {
                    Object object = ReportViewData.getFieldValue(modelField, obj);
                    if (Objects.nonNull(object)) {
                        if (object instanceof BigDecimal){
                            value = NumberUtils.formatBigDecimal((BigDecimal) object).add(value);
                        } else {
                            value = NumberUtils.formatBigDecimal(new BigDecimal(object.toString()), DECIMAL_SCALE).add(value);
                        }
                    }
                }
            }
            return value.toString();
        }

        /**
         * Builds one entry per column, in the order of fields, so the result lines up by index
         * with the columns. A column counts as summed when a sum field has the same field name;
         * the full path is not compared. For fields [nome, valor, qtd] and sumFields [valor] the
         * result is [" ", total of valor, " "].
         */
        private List<String> calcListSumFields() {
            if(this.sumFields == null) {
                return Collections.emptyList();
            }

            List<String> list = new ArrayList<>();
            for (MetaModelField field : this.fields) {
                Optional<MetaModelField> found = this.sumFields.stream()
                        .filter(f -> f.getFieldName().equals(field.getFieldName()))
                        .findFirst();
                if (found.isPresent()) {
                    // The column's own field is summed, not the matching entry from sumFields.
                    list.add(this.calcSumField(field));
                } else {
                    list.add(EMPTY_VALUE);
                }
            }

            // An all-blank list also results when no sum field names a listed column; an empty
            // list means exporters show no totals row.
            if(list.stream().allMatch(s -> EMPTY_VALUE.equals(s))) {
                return Collections.emptyList();
            }

            return list;
        }

        public ReportViewData build() {
            // Totals are computed from the items set at this moment, so withPage or withItems, and
            // withFields when sum fields are set, must come before build().
            List<String> sumFieldsValue = this.calcListSumFields();
            return new ReportViewData(this.nomeEntidade, this.reportTitle, this.reportSubTitle,
                    this.horaGeracao, this.searchFilter, this.maxRecordExcedido,
                    this.headerFields,
                    this.fields, this.sumFields, sumFieldsValue, this.page);
        }

    }
}
