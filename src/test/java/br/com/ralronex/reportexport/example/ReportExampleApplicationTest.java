/*
 * Boots the full example app and checks the HTML report that the library view renders for max 2.
 */
package br.com.ralronex.reportexport.example;

import static org.hamcrest.Matchers.containsString;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
class ReportExampleApplicationTest {

    @Autowired
    private MockMvc mockMvc;

    @Test
    void htmlReportRendersTheLibraryView() throws Exception {
        // Max 2 lists Café torrado and Açúcar only. The price is masked as 1.234,50, while the
        // price total 1234.5 + 4.99 = 1239.49 appears unmasked, and the overflow text counts 2 of
        // 3 records.
        mockMvc.perform(get("/relatorio").param("max", "2"))
                .andExpect(view().name("report"))
                .andExpect(content().string(containsString("<th>Preço</th>")))
                .andExpect(content().string(containsString("<td>1.234,50</td>")))
                .andExpect(content().string(containsString("<th>1239.49</th>")))
                .andExpect(content().string(containsString("listando 2 de 3 registros.")));
    }
}
