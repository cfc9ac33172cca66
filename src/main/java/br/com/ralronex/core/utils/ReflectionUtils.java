package br.com.ralronex.core.utils;

import java.lang.reflect.Method;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class ReflectionUtils {

    /**
     * The public no-argument get or is method of the field, inherited ones too.
     */
    public static Method getGetterMethod(Class<?> type, String fieldName) {
        for (String prefix : new String[] {"get", "is"}) {
            try {
                return type.getMethod(prefix + StringUtils.capitalize(fieldName));
            } catch (NoSuchMethodException e) {
                // tenta o próximo prefixo
            }
        }
        throw new IllegalArgumentException(String.format("Não foi encontrado o campo %s na classe %s.", fieldName, type.getSimpleName()));
    }
}
