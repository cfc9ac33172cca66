/*
 * Checks how MetaModel resolves a comma-separated field list against a small nested class. The
 * cases cover order, trimming, the limit, captions with their fallback, the getter-only calculated
 * field and the error for an unknown name.
 */
package br.com.ralronex.core.metamodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class MetaModelTest {

    /**
     * Declares nome and idade as fields, while ativo exists only as an is-getter.
     */
    static class Cliente {
        String nome;
        Integer idade;

        public boolean isAtivo() {
            return true;
        }
    }

    private final MetaModel metaModel = new MetaModel(Cliente.class, Map.of("Cliente.nome", "Nome do cliente"));

    @Test
    void fieldsInGivenOrderUpToLimit() {
        // Blank entries are dropped before the limit applies, so 2 keeps idade and nome and never
        // reaches ativo; idade has no caption entry and falls back to its own name.
        List<MetaModelField> fields = metaModel.getFields(" idade, ,nome,ativo", 2).collect(Collectors.toList());
        assertEquals(List.of("Cliente.idade", "Cliente.nome"),
                fields.stream().map(MetaModelField::getFieldFullPath).collect(Collectors.toList()));
        assertEquals(Integer.class, fields.get(0).getDataType());
        assertEquals("idade", fields.get(0).getCaption());
        assertEquals("Nome do cliente", fields.get(1).getCaption());
        assertFalse(fields.get(1).isCalculatedModel());
    }

    @Test
    void getterOnlyFieldIsCalculated() {
        MetaModelField ativo = metaModel.getFields("ativo", null).findFirst().orElseThrow();
        assertTrue(ativo.isCalculatedModel());
        assertEquals(boolean.class, ativo.getDataType());
    }

    @Test
    void unknownFieldThrows() {
        // The stream is lazy, so collecting it runs the lookup of cpf, which has neither a field
        // nor a getter.
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> metaModel.getFields("nome,cpf", null).collect(Collectors.toList()));
        assertTrue(e.getMessage().contains("cpf") && e.getMessage().contains("Cliente"), e.getMessage());
    }
}
