package org.apache.weex.commons.Bean;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;

import org.junit.Test;

public class KChartsBeanTest {

    @Test
    public void readsACandleAsInTheSampleRecord() {
        KChartsBean.KLineBean candle = JSON.parseObject("{\"Close\":3164.23,\"YClose\":3133.83}", KChartsBean.KLineBean.class);
        assertEquals(3164.23, candle.getClose(), 0);
        assertEquals(3133.83, candle.getYClose(), 0);
    }
}
