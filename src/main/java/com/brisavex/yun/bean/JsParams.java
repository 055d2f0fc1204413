/*
 * Carries a numeric type code plus an optional nested DataBean payload, exposed only through
 * getters and setters with no validation or defaults beyond Java's zero and null.
 */
package com.brisavex.yun.bean;

public class JsParams {

    /**
     * Plain int code; its meaning is set by whoever fills the bean, and it stays 0 until setType
     * is called.
     */
    private int type;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public int getType() {
        return type;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Nested payload holding an exchange number, covered flag, method name, position kind and
     * zqdm; every field keeps its Java default until its setter runs.
     */
    public static class DataBean {

        private int exchangeNum;
        private int isCovered;
        private String methodName;
        private int positionKind;
        private String zqdm;

        public int getExchangeNum() {
            return exchangeNum;
        }

        public int getIsCovered() {
            return isCovered;
        }

        public String getMethodName() {
            return methodName;
        }

        public int getPositionKind() {
            return positionKind;
        }

        public String getZqdm() {
            return zqdm;
        }

        public void setExchangeNum(int exchangeNum) {
            this.exchangeNum = exchangeNum;
        }

        public void setIsCovered(int isCovered) {
            this.isCovered = isCovered;
        }

        public void setMethodName(String methodName) {
            this.methodName = methodName;
        }

        public void setPositionKind(int positionKind) {
            this.positionKind = positionKind;
        }

        public void setZqdm(String zqdm) {
            this.zqdm = zqdm;
        }
    }
}
