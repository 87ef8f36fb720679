/*
 * One catch-all response shape. It holds an uploaded avatar path and a list of risk detail
 * strings, plus three nested record types for carrier report sections: top contacts of the last
 * month, monthly spending and top-ups, and trips between cities. Every field is text or a list of
 * text, with getters only, so values are set through the fields and absent ones stay null.
 */
package com.zentetor.sdcx.entity;

import java.util.List;

/**
 * 通用的数据：头像上传结果、风险项，以及运营商报告的各项明细
 */
public class BaseBean {
    // 上传后的头像地址
    private String fileUploadPath;
    // 风险项的明细
    private List<String> risk_detail;

    public String getFileUploadPath() {
        return fileUploadPath;
    }

    /**
     * May be null; PresentationDetailsAdapter shows a null or empty list as a blank detail with
     * "0条".
     */
    public List<String> getRisk_detail() {
        return risk_detail;
    }

    /**
     * 近一个月联系最多的号码
     */
    public static class Top10ContactDetailMonth {
        private String contact_number;
        private String contact_area;
        /**
         * Counts and durations are strings too; convert them before adding or comparing.
         */
        private String call_count_1month;
        private String call_time_1month;

        public String getContact_number() {
            return contact_number;
        }

        public String getContact_area() {
            return contact_area;
        }

        public String getCall_count_1month() {
            return call_count_1month;
        }

        public String getCall_time_1month() {
            return call_time_1month;
        }
    }

    /**
     * 每月消费统计，金额单位是分
     */
    public static class CarrierConsumptionStatsPerMonth {
        private String month;
        /**
         * Amounts are text in fen; for example, "12345" is 123.45 yuan once divided by 100.
         */
        private String consume_amount;
        private String recharge_count;
        private String recharge_amount;

        public String getMonth() {
            return month;
        }

        public String getConsume_amount() {
            return consume_amount;
        }

        public String getRecharge_count() {
            return recharge_count;
        }

        public String getRecharge_amount() {
            return recharge_amount;
        }
    }

    /**
     * 出行记录
     */
    public static class TravelTrackAnalysisPerCity {
        /**
         * Cities and days are raw text, and no date parsing is done here.
         */
        private String leave_city;
        private String leave_day;
        private String arrive_city;
        private String arrive_day;

        public String getLeave_city() {
            return leave_city;
        }

        public String getLeave_day() {
            return leave_day;
        }

        public String getArrive_city() {
            return arrive_city;
        }

        public String getArrive_day() {
            return arrive_day;
        }
    }
}
