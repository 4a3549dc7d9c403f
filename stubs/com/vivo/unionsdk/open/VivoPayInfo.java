// Stand-in for the Vivo union SDK's VivoPayInfo: what a Vivo payment is for.
package com.vivo.unionsdk.open;

public class VivoPayInfo {
    String cpOrderNo;
    String orderAmount;
    String productName;
    String vivoSignature;
    String extUid;

    public static class Builder {
        private final VivoPayInfo info = new VivoPayInfo();

        public Builder setCpOrderNo(String cpOrderNo) {
            info.cpOrderNo = cpOrderNo;
            return this;
        }

        public Builder setOrderAmount(String orderAmount) {
            info.orderAmount = orderAmount;
            return this;
        }

        public Builder setProductName(String productName) {
            info.productName = productName;
            return this;
        }

        public Builder setVivoSignature(String vivoSignature) {
            info.vivoSignature = vivoSignature;
            return this;
        }

        public Builder setExtUid(String extUid) {
            info.extUid = extUid;
            return this;
        }

        public VivoPayInfo build() {
            return info;
        }
    }
}
