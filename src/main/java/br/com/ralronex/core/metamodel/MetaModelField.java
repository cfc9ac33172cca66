package br.com.ralronex.core.metamodel;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.FieldDefaults;

/**
 * One field of a model class as the reports see it.
 */
@FieldDefaults(level = AccessLevel.PRIVATE)
@Getter
@AllArgsConstructor
public class MetaModelField {

    String fieldName;
    /**
     * Model class simple name and field name, e.g. Produto.preco.
     */
    String fieldFullPath;
    Class<?> dataType;
    /**
     * True when the value comes from a getter instead of a declared field.
     */
    boolean calculatedModel;
    @Setter
    String caption;
}
