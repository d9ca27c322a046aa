/*
 * Holds one parsed candlestick-chart payload: a kLineType number, a list of KLineBean price bars
 * and an IndexBean whose six lists carry dated indicator readings. Every class here is a plain
 * holder. Its getters return the stored field and its setters store the given reference, so
 * nothing is copied, validated or computed. Prices in KLineBean are doubles, while every indicator
 * reading is kept as text that callers must parse. Field names repeat the keys of the sample
 * records in the comments, capitals included. Only the DateTime strings link a bar to an indicator
 * entry.
 */
package org.apache.weex.commons.Bean;

import java.util.List;

/**
 * Each object field starts null and kLineType starts at 0 until its setter runs, so a getter on a
 * bean that was never filled returns null or 0 rather than failing.
 */
public class KChartsBean {

    /**
     * DateTime : 2015-04-16T00:00:00
     * Open : 3132.72
     * High : 3191.71
     * Low : 3119.35
     * Close : 3164.23
     * YClose : 3133.83
     * Year : 1999
     * Month : 11
     * Day : 19
     * Hour : 0
     * Minute : 0
     * Date : 1999-11-19T00:00:00
     * Digits : 164
     * ModifyTime : 2015-04-16T20:36:10
     * PriceID : sh000001
     */
    private int kLineType;
    /**
     * Stays null until setIndex is called, so code reading indicators must check it before calling
     * getRSI or the other list getters.
     */
    private IndexBean index;
    /**
     * Keeps the bars in whatever order the setter received them; nothing here sorts them or
     * removes duplicates by DateTime.
     */
    private List<KLineBean> kLine;

    /**
     * Returns the stored IndexBean itself, so changes made through it are seen by anyone else
     * holding this bean.
     */
    public IndexBean getIndex() {
        return index;
    }

    public void setIndex(IndexBean index) {
        this.index = index;
    }

    /**
     * Under the usual JavaBeans naming rule this getter names the property KLineType, not
     * kLineType, because the two letters after get are both upper case; getKLine likewise gives
     * KLine.
     */
    public int getKLineType() {
        return kLineType;
    }

    public void setKLineType(int kLineType) {
        this.kLineType = kLineType;
    }

    /**
     * Returns the live list, not a copy, so adding or removing bars through it changes this bean;
     * it is null if setKLine was never called.
     */
    public List<KLineBean> getKLine() {
        return kLine;
    }

    /**
     * Stores the caller's list reference, so later changes the caller makes to that list show up
     * here too.
     */
    public void setKLine(List<KLineBean> kLine) {
        this.kLine = kLine;
    }

    /**
     * One price bar whose time is held twice, as the DateTime string and as the Year to Minute
     * integers; nothing here checks that the two forms agree.
     */
    public static class KLineBean {
        private String DateTime;
        /**
         * Open, High, Low and Close default to 0.0 when never set, and no check enforces that Low
         * is at most Open and Close, or that High is at least both.
         */
        private double Open;
        private double High;
        private double Low;
        private double Close;
        /**
         * YClose has the same type as Close, and no change figure is stored: with the sample's
         * Close 3164.23 and YClose 3133.83, callers must compute the difference of 30.40
         * themselves.
         */
        private double YClose;
        /**
         * The integer date parts start at 0, which is not a valid month or day, so a bar whose
         * setters were skipped reads as month 0 instead of raising an error.
         */
        private int Year;
        private int Month;
        private int Day;
        private int Hour;
        private int Minute;
        /**
         * Date is a second timestamp string separate from DateTime, and in the sample the two
         * differ, so neither can stand in for the other.
         */
        private String Date;
        private int Digits;
        private String ModifyTime;
        /**
         * PriceID is plain text with no format check.
         */
        private String PriceID;

        public String getDateTime() {
            return DateTime;
        }

        public void setDateTime(String DateTime) {
            this.DateTime = DateTime;
        }

        public double getOpen() {
            return Open;
        }

        public void setOpen(double Open) {
            this.Open = Open;
        }

        public double getHigh() {
            return High;
        }

        public void setHigh(double High) {
            this.High = High;
        }

        public double getLow() {
            return Low;
        }

        public void setLow(double Low) {
            this.Low = Low;
        }

        public double getClose() {
            return Close;
        }

        public void setClose(double Close) {
            this.Close = Close;
        }

        /**
         * By the JavaBeans rule this getter yields the property YClose with both capitals kept,
         * while getDateTime yields dateTime.
         */
        public double getYClose() {
            return YClose;
        }

        public void setYClose(double YClose) {
            this.YClose = YClose;
        }

        public int getYear() {
            return Year;
        }

        public void setYear(int Year) {
            this.Year = Year;
        }

        public int getMonth() {
            return Month;
        }

        public void setMonth(int Month) {
            this.Month = Month;
        }

        public int getDay() {
            return Day;
        }

        public void setDay(int Day) {
            this.Day = Day;
        }

        public int getHour() {
            return Hour;
        }

        public void setHour(int Hour) {
            this.Hour = Hour;
        }

        public int getMinute() {
            return Minute;
        }

        public void setMinute(int Minute) {
            this.Minute = Minute;
        }

        public String getDate() {
            return Date;
        }

        public void setDate(String Date) {
            this.Date = Date;
        }

        public int getDigits() {
            return Digits;
        }

        public void setDigits(int Digits) {
            this.Digits = Digits;
        }

        public String getModifyTime() {
            return ModifyTime;
        }

        public void setModifyTime(String ModifyTime) {
            this.ModifyTime = ModifyTime;
        }

        public String getPriceID() {
            return PriceID;
        }

        public void setPriceID(String PriceID) {
            this.PriceID = PriceID;
        }
    }


    /**
     * Groups six indicator series, each its own list that may be null or differ in length from the
     * others and from the bars. Matching entries by index only works when the lists were filled in
     * step; DateTime is the only shared key.
     */
    public static class IndexBean {
        private List<RSIBean> RSI;
        private List<OSMABean> OSMA;
        private List<MACDBean> MACD;
        private List<KDJBean> KDJ;
        private List<MABean> MA;
        private List<BOLLBean> BOLL;

        /**
         * Like every list getter here, it returns the stored reference, which is null until the
         * setter runs.
         */
        public List<RSIBean> getRSI() {
            return RSI;
        }

        public void setRSI(List<RSIBean> RSI) {
            this.RSI = RSI;
        }

        public List<OSMABean> getOSMA() {
            return OSMA;
        }

        public void setOSMA(List<OSMABean> OSMA) {
            this.OSMA = OSMA;
        }

        public List<MACDBean> getMACD() {
            return MACD;
        }

        public void setMACD(List<MACDBean> MACD) {
            this.MACD = MACD;
        }

        public List<KDJBean> getKDJ() {
            return KDJ;
        }

        public void setKDJ(List<KDJBean> KDJ) {
            this.KDJ = KDJ;
        }

        public List<MABean> getMA() {
            return MA;
        }

        public void setMA(List<MABean> MA) {
            this.MA = MA;
        }

        public List<BOLLBean> getBOLL() {
            return BOLL;
        }

        public void setBOLL(List<BOLLBean> BOLL) {
            this.BOLL = BOLL;
        }

        /**
         * Each indicator class pairs a DateTime with a nested ValueBean of its own. The ValueBean
         * name repeats across indicators, so code that uses more than one must qualify it, e.g.
         * IndexBean.RSIBean.ValueBean.
         */
        public static class RSIBean {
            /**
             * DateTime : 2015-01-09T00:00:00
             * Value : {"Pos":"6.62","Neg":"1.45","RSI":"82.0636562962312"}
             */
            private String DateTime;
            /**
             * Stays null until set, so getValue().getRSI() throws NullPointerException on an entry
             * whose value was never filled.
             */
            private ValueBean Value;

            public String getDateTime() {
                return DateTime;
            }

            public void setDateTime(String DateTime) {
                this.DateTime = DateTime;
            }

            public ValueBean getValue() {
                return Value;
            }

            public void setValue(ValueBean Value) {
                this.Value = Value;
            }

            /**
             * All three readings are Strings, not doubles. Turning one into a number needs
             * Double.parseDouble, which throws NumberFormatException on non-numeric text and
             * NullPointerException on null.
             */
            public static class ValueBean {
                /**
                 * Pos : 6.62
                 * Neg : 1.45
                 * RSI : 82.0636562962312
                 */

                private String Pos;
                private String Neg;
                /**
                 * This field shares its name with the indicator. Its getter is ValueBean.getRSI,
                 * which returns one reading, separate from IndexBean.getRSI, which returns the
                 * whole list.
                 */
                private String RSI;

                public String getPos() {
                    return Pos;
                }

                public void setPos(String Pos) {
                    this.Pos = Pos;
                }

                public String getNeg() {
                    return Neg;
                }

                public void setNeg(String Neg) {
                    this.Neg = Neg;
                }

                public String getRSI() {
                    return RSI;
                }

                public void setRSI(String RSI) {
                    this.RSI = RSI;
                }
            }
        }

        /**
         * In the sample record Osma equals Macd minus Signal: -0.55 - (-0.8638014329099656) =
         * 0.3138014329099656. That relation exists only in the data; nothing here computes or
         * checks it.
         */
        public static class OSMABean {
            /**
             * DateTime : 2015-01-09T00:00:00
             * Value : {"Macd":"-0.55","Signal":"-0.8638014329099656","Osma":"0.3138014329099656"}
             */
            private String DateTime;
            private ValueBean Value;

            public String getDateTime() {
                return DateTime;
            }

            public void setDateTime(String DateTime) {
                this.DateTime = DateTime;
            }

            public ValueBean getValue() {
                return Value;
            }

            public void setValue(ValueBean Value) {
                this.Value = Value;
            }

            public static class ValueBean {
                /**
                 * Macd : -0.55
                 * Signal : -0.8638014329099656
                 * Osma : 0.3138014329099656
                 */

                private String Macd;
                private String Signal;
                /**
                 * Osma is stored as its own string, so setting Macd or Signal later leaves it
                 * unchanged.
                 */
                private String Osma;

                public String getMacd() {
                    return Macd;
                }

                public void setMacd(String Macd) {
                    this.Macd = Macd;
                }

                public String getSignal() {
                    return Signal;
                }

                public void setSignal(String Signal) {
                    this.Signal = Signal;
                }

                public String getOsma() {
                    return Osma;
                }

                public void setOsma(String Osma) {
                    this.Osma = Osma;
                }
            }
        }

        /**
         * Carries the same Macd and Signal pair as OSMABean but no Osma reading. The two are
         * separate types, so a list of one cannot be passed to the other's setter.
         */
        public static class MACDBean {
            /**
             * DateTime : 2015-01-09T00:00:00
             * Value : {"Macd":"-0.55","Signal":"-0.8638014329099656"}
             */
            private String DateTime;
            private ValueBean Value;

            public String getDateTime() {
                return DateTime;
            }

            public void setDateTime(String DateTime) {
                this.DateTime = DateTime;
            }

            public ValueBean getValue() {
                return Value;
            }

            public void setValue(ValueBean Value) {
                this.Value = Value;
            }

            public static class ValueBean {
                /**
                 * Macd : -0.55
                 * Signal : -0.8638014329099656
                 */

                private String Macd;
                /**
                 * Shares only its name with the Signal fields in OSMABean and KDJBean; each is a
                 * separate field.
                 */
                private String Signal;

                public String getMacd() {
                    return Macd;
                }

                public void setMacd(String Macd) {
                    this.Macd = Macd;
                }

                public String getSignal() {
                    return Signal;
                }

                public void setSignal(String Signal) {
                    this.Signal = Signal;
                }
            }
        }

        public static class KDJBean {
            /**
             * DateTime : 2015-01-09T00:00:00
             * Value : {"Main":"-47.3350306420071","Signal":"-54.2539170960994","Highes":"82.0636562962312","Lowes":"1.7567660909407"}
             */
            private String DateTime;
            private ValueBean Value;

            public String getDateTime() {
                return DateTime;
            }

            public void setDateTime(String DateTime) {
                this.DateTime = DateTime;
            }

            public ValueBean getValue() {
                return Value;
            }

            public void setValue(ValueBean Value) {
                this.Value = Value;
            }

            /**
             * The sample's Main and Signal are negative, and no range is enforced on any of the
             * four strings.
             */
            public static class ValueBean {
                /**
                 * Main : -47.3350306420071
                 * Signal : -54.2539170960994
                 * Highes : 82.0636562962312
                 * Lowes : 1.7567660909407
                 */

                private String Main;
                private String Signal;
                private String Highes;
                private String Lowes;

                public String getMain() {
                    return Main;
                }

                public void setMain(String Main) {
                    this.Main = Main;
                }

                public String getSignal() {
                    return Signal;
                }

                public void setSignal(String Signal) {
                    this.Signal = Signal;
                }

                public String getHighes() {
                    return Highes;
                }

                public void setHighes(String Highes) {
                    this.Highes = Highes;
                }

                public String getLowes() {
                    return Lowes;
                }

                public void setLowes(String Lowes) {
                    this.Lowes = Lowes;
                }
            }
        }

        /**
         * As with the other indicators, both readings are text and both stay null until set.
         */
        public static class MABean {
            /**
             * DateTime : 2015-01-09T00:00:00
             * Value : {"Line":"9.11","Method":"3136.95"}
             */
            private String DateTime;
            private ValueBean Value;

            public String getDateTime() {
                return DateTime;
            }

            public void setDateTime(String DateTime) {
                this.DateTime = DateTime;
            }

            public ValueBean getValue() {
                return Value;
            }

            public void setValue(ValueBean Value) {
                this.Value = Value;
            }

            public static class ValueBean {
                /**
                 * Line : 9.11
                 * Method : 3136.95
                 */

                private String Line;
                private String Method;

                public String getLine() {
                    return Line;
                }

                public void setLine(String Line) {
                    this.Line = Line;
                }

                public String getMethod() {
                    return Method;
                }

                public void setMethod(String Method) {
                    this.Method = Method;
                }
            }
        }

        /**
         * In the sample, Upper minus Moving and Moving minus Lower are both 91.42, which is 2 x
         * StdDev 45.71. That spacing belongs to the data; this class neither computes nor checks
         * it.
         */
        public static class BOLLBean {
            /**
             * DateTime : 2015-04-15T00:00:00
             * Value : {"Lower":"3370.42","Upper":"3553.26","Moving":"3461.84","StdDev":"45.71"}
             */
            private String DateTime;
            private ValueBean Value;

            public String getDateTime() {
                return DateTime;
            }

            public void setDateTime(String DateTime) {
                this.DateTime = DateTime;
            }

            public ValueBean getValue() {
                return Value;
            }

            public void setValue(ValueBean Value) {
                this.Value = Value;
            }

            public static class ValueBean {
                /**
                 * Lower : 3370.42
                 * Upper : 3553.26
                 * Moving : 3461.84
                 * StdDev : 45.71
                 */

                private String Lower;
                private String Upper;
                private String Moving;
                /**
                 * Stored separately, so changing StdDev does not move Lower or Upper.
                 */
                private String StdDev;

                public String getLower() {
                    return Lower;
                }

                public void setLower(String Lower) {
                    this.Lower = Lower;
                }

                public String getUpper() {
                    return Upper;
                }

                public void setUpper(String Upper) {
                    this.Upper = Upper;
                }

                public String getMoving() {
                    return Moving;
                }

                public void setMoving(String Moving) {
                    this.Moving = Moving;
                }

                public String getStdDev() {
                    return StdDev;
                }

                public void setStdDev(String StdDev) {
                    this.StdDev = StdDev;
                }
            }
        }
    }
}
