/*
 * Checks that fastjson maps the JSON key YClose onto KLineBean's YClose getter, reading 3133.83
 * exactly (zero delta).
 */
package org.apache.weex.commons.Bean;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;

import org.junit.Test;

public class KChartsBeanTest {

    @Test
    public void readsACandleAsInTheSampleRecord() {
        KChartsBean.KLineBean candle = JSON.parseObject("{\"YClose\":3133.83}", KChartsBean.KLineBean.class);
        assertEquals(3133.83, candle.getYClose(), 0);
    }
}
