/*
 * Hands out a new InternShipBillHelper on every call instead of a shared one.
 */
package kd.hr.heo.business.factory;

import kd.hr.heo.business.basedata.InternShipBillHelper;

/**
 * 实习单服务工厂
 */
public class InternShipFactory {

    public static InternShipBillHelper getIntShpBillHelper() {
        return new InternShipBillHelper();
    }
}
