package br.com.ralronex.core.metamodel;

import br.com.ralronex.core.utils.ReflectionUtils;

import com.google.common.base.Splitter;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.stream.Stream;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.experimental.FieldDefaults;

/**
 * Describes one model class for the reports.
 */
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@AllArgsConstructor
public class MetaModel {

    Class<?> modelClass;
    /**
     * Captions keyed by field full path.
     */
    Map<String, String> captions;

    /**
     * The comma-separated fields in the order given, at most limit of them (null: all). A declared
     * field is read straight from the object; else a public getter makes it a calculated field.
     */
    public Stream<MetaModelField> getFields(String fields, Integer limit) {
        Stream<String> names = Splitter.on(",").omitEmptyStrings().trimResults().splitToStream(fields);
        return (limit == null ? names : names.limit(limit)).map(this::getField);
    }

    private MetaModelField getField(String fieldName) {
        String fieldFullPath = modelClass.getSimpleName() + "." + fieldName;
        Class<?> dataType;
        boolean calculated = false;
        try {
            Field field = modelClass.getDeclaredField(fieldName);
            dataType = field.getType();
        } catch (NoSuchFieldException e) {
            dataType = ReflectionUtils.getGetterMethod(modelClass, fieldName).getReturnType();
            calculated = true;
        }
        return new MetaModelField(fieldName, fieldFullPath, dataType, calculated, getCaption(fieldFullPath));
    }

    public String getCaption(String fieldFullPath) {
        return captions.getOrDefault(fieldFullPath, fieldFullPath.substring(fieldFullPath.lastIndexOf('.') + 1));
    }
}
