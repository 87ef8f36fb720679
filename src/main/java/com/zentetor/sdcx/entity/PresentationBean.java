/*
 * One credit report order as read from JSON with Gson, whose SerializedName annotation the Actions
 * class uses. Besides order status, dates and personal details, it nests per-section records:
 * address check, lending actions, borrowing history, platform application counts over three
 * windows, multi-lender counts, court risk flags, rule flags and court records. Private fields are
 * read through getters, while allnum, orgnum, risk, rule and fysx are public and read directly. A
 * section missing from the JSON stays null, and a missing int stays 0.
 */
package com.zentetor.sdcx.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 信用报告（订单）
 */
public class PresentationBean {
    private long id;
    private String status;
    private String statusMsg;
    private String yysStatus;
    private String yysStatusMsg;
    private String code;
    /**
     * Dates are plain strings; no parsing is done in this class.
     */
    private String createDate;
    private String expiryDate;
    private String name;
    private String idCard;
    private String mobile;
    private String gender;
    /**
     * An int, so a missing age reads as 0.
     */
    private int age;
    // 分数 = 100 - final_score
    private int final_score;
    private Base base;
    /**
     * Each element is one risk item whose risk_detail list feeds one PresentationDetailsAdapter
     * row.
     */
    private List<BaseBean> risk_items;
    private Actions actions;
    private Borrow borrow;
    /**
     * The same Platforms shape is used for three windows: 7 days, 1 month and 3 months.
     */
    private Platforms platforms7day;
    private Platforms platforms1month;
    private Platforms platforms3month;
    /**
     * Raw lists with no element type, so each element must be type-checked before use.
     */
    private List risks;
    private List suspiciousBehavior;
    // 多头借贷：平台数、机构数（1、3、6个月）
    public Allnum allnum1, allnum3, allnum6;
    /**
     * orgnum uses the same Allnum type as allnum, for the same 1, 3 and 6 month windows.
     */
    public Allnum orgnum1, orgnum3, orgnum6;
    // 法院风险
    public Risk risk;
    public Rule rule;
    // 法院失信、被执行记录
    public List<Fy> fysx;

    public long getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    public String getYysStatus() {
        return yysStatus;
    }

    public String getYysStatusMsg() {
        return yysStatusMsg;
    }

    public String getCode() {
        return code;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public String getName() {
        return name;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getMobile() {
        return mobile;
    }

    public String getGender() {
        return gender;
    }

    public int getAge() {
        return age;
    }

    /**
     * Raw value; by the rule on the field, 30 here means a displayed score of 70.
     */
    public int getFinal_score() {
        return final_score;
    }

    /**
     * May be null, and so may each level below it; check each level before reading the ID card
     * address.
     */
    public Base getBase() {
        return base;
    }

    public List<BaseBean> getRisk_items() {
        return risk_items;
    }

    public Actions getActions() {
        return actions;
    }

    public Borrow getBorrow() {
        return borrow;
    }

    public Platforms getPlatforms7day() {
        return platforms7day;
    }

    public Platforms getPlatforms1month() {
        return platforms1month;
    }

    public Platforms getPlatforms3month() {
        return platforms3month;
    }

    public List getRisks() {
        return risks;
    }

    public List getSuspiciousBehavior() {
        return suspiciousBehavior;
    }

    /**
     * 身份证地址等基本信息
     */
    public static class Base {
        private AddressDetect address_detect;

        public AddressDetect getAddress_detect() {
            return address_detect;
        }
    }

    /**
     * 身份证地址
     */
    public static class AddressDetect {
        private String id_card_address;

        public String getId_card_address() {
            return id_card_address;
        }
    }

    /**
     * 借贷行为
     */
    /* the older report screen's sample names the keys CPL0001 and so on */
    public static class Actions {
        /**
         * Gson reads either key into the field and uses the value name when writing. If both keys
         * appear, the last one read wins.
         */
        @SerializedName(value = "xyp_cpl0001", alternate = "CPL0001")
        public String xyp_cpl0001;
        @SerializedName(value = "xyp_cpl0002", alternate = "CPL0002")
        public String xyp_cpl0002;
        @SerializedName(value = "xyp_cpl0007", alternate = "CPL0007")
        public String xyp_cpl0007;
        @SerializedName(value = "xyp_cpl0008", alternate = "CPL0008")
        public String xyp_cpl0008;
        @SerializedName(value = "xyp_cpl0014", alternate = "CPL0014")
        public String xyp_cpl0014;
        @SerializedName(value = "xyp_cpl0015", alternate = "CPL0015")
        public String xyp_cpl0015;
        @SerializedName(value = "xyp_cpl0022", alternate = "CPL0022")
        public String xyp_cpl0022;
        @SerializedName(value = "xyp_cpl0023", alternate = "CPL0023")
        public String xyp_cpl0023;
        @SerializedName(value = "xyp_cpl0024", alternate = "CPL0024")
        public String xyp_cpl0024;
        @SerializedName(value = "xyp_cpl0025", alternate = "CPL0025")
        public String xyp_cpl0025;
        @SerializedName(value = "xyp_cpl0026", alternate = "CPL0026")
        public String xyp_cpl0026;
        @SerializedName(value = "xyp_cpl0027", alternate = "CPL0027")
        public String xyp_cpl0027;
        @SerializedName(value = "xyp_cpl0031", alternate = "CPL0031")
        public String xyp_cpl0031;
    }

    /**
     * 借贷记录
     */
    public static class Borrow {
        /**
         * Every borrowing field is text, including counts, amounts and dates; parse them before
         * any arithmetic or comparison.
         */
        private String name;
        private String last_visit_dt;
        private String is_high_risk_user;
        private String o30d_overdue_cnt;
        private String total_in_order_cnt;
        private String last_overdue_dt;
        private String curr_overdue_amt;
        private String curr_overdue_days;
        private String first_overdue_dt;
        private String last_repay_tm;
        private String repay_times;
        private String curr_debt_product_cnt;
        private String total_in_order_amt;
        private String his_overdue_amt;

        public String getName() {
            return name;
        }

        public String getLast_visit_dt() {
            return last_visit_dt;
        }

        public String getIs_high_risk_user() {
            return is_high_risk_user;
        }

        public String getO30d_overdue_cnt() {
            return o30d_overdue_cnt;
        }

        public String getTotal_in_order_cnt() {
            return total_in_order_cnt;
        }

        public String getLast_overdue_dt() {
            return last_overdue_dt;
        }

        public String getCurr_overdue_amt() {
            return curr_overdue_amt;
        }

        public String getCurr_overdue_days() {
            return curr_overdue_days;
        }

        public String getFirst_overdue_dt() {
            return first_overdue_dt;
        }

        public String getLast_repay_tm() {
            return last_repay_tm;
        }

        public String getRepay_times() {
            return repay_times;
        }

        public String getCurr_debt_product_cnt() {
            return curr_debt_product_cnt;
        }

        public String getTotal_in_order_amt() {
            return total_in_order_amt;
        }

        public String getHis_overdue_amt() {
            return his_overdue_amt;
        }
    }

    /**
     * 各类平台的申请个数
     */
    public static class Platforms {
        /**
         * Ints default to 0, so a missing key and a zero count look the same.
         */
        private int sum;
        private int yhxfjrgs;
        private int ybxffqpt;
        private int p2pwd;
        private int dxxfjrgs;
        private int xykzx;
        private int xedkgs;
        private int cxbx;
        private int csqcjr;
        /**
         * The capitalised name is used as the JSON key exactly as written, since no SerializedName
         * is given.
         */
        private int O2O;
        private int wsyh;
        private int hlwjrmh;
        private int dsffwf;
        private int yhgryw;
        private int dsjjr;
        private int rzzl;
        private int xxzj;
        private int db;
        private int sbzl;
        private int yhxwdk;
        private int zxyh;
        private int lcjg;
        private int fdcjr;

        public int getSum() {
            return sum;
        }

        public int getYhxfjrgs() {
            return yhxfjrgs;
        }

        public int getYbxffqpt() {
            return ybxffqpt;
        }

        public int getP2pwd() {
            return p2pwd;
        }

        public int getDxxfjrgs() {
            return dxxfjrgs;
        }

        public int getXykzx() {
            return xykzx;
        }

        public int getXedkgs() {
            return xedkgs;
        }

        public int getCxbx() {
            return cxbx;
        }

        public int getCsqcjr() {
            return csqcjr;
        }

        public int getO2O() {
            return O2O;
        }

        public int getWsyh() {
            return wsyh;
        }

        public int getHlwjrmh() {
            return hlwjrmh;
        }

        public int getDsffwf() {
            return dsffwf;
        }

        public int getYhgryw() {
            return yhgryw;
        }

        public int getDsjjr() {
            return dsjjr;
        }

        public int getRzzl() {
            return rzzl;
        }

        public int getXxzj() {
            return xxzj;
        }

        public int getDb() {
            return db;
        }

        public int getSbzl() {
            return sbzl;
        }

        public int getYhxwdk() {
            return yhxwdk;
        }

        public int getZxyh() {
            return zxyh;
        }

        public int getLcjg() {
            return lcjg;
        }

        public int getFdcjr() {
            return fdcjr;
        }
    }

    /**
     * 多头借贷的个数
     */
    public static class Allnum {
        /**
         * Public int fields with no getters; a missing key leaves 0.
         */
        public int sum;
        public int notBankSum;
        public int ctyh;
        public int wslsyh;
        public int cpxd;
        public int cpwlxd;
        public int cpxfjr;
        public int cpqcjr;
        public int cprzzl;
        public int p2pjg;
        public int xdjg;
        public int xjd;
        public int xfl;
        public int dcl;
        public int qt;
    }

    /**
     * 法院风险，命中/未命中
     */
    public static class Risk {
        /**
         * Each flag field has a matching ...Id field, and both are strings.
         */
        public String fysxrId;
        public String fybzxrId;
        public String ybfxId;
        public String zfxId;
        public String gfxId;
        public String fysxr;
        public String fybzxr;
        public String ybfx;
        public String zfx;
        public String gfx;
    }

    /**
     * 规则，命中/未命中
     */
    public static class Rule {
        /**
         * No SerializedName is given, so each JSON key must match the field name exactly, capitals
         * and underscores included.
         */
        public String Rule_name_QJE010;
        public String Rule_name_QJE050;
        public String Rule_name_QJT003;
        public String Rule_name_QJT004;
        public String Rule_name_QJE020;
        public String Rule_name_QJE040;
        public String Rule_name_QJT005;
        public String Rule_name_QJT006;
    }

    /**
     * 法院失信、被执行记录
     */
    public static class Fy {
        /**
         * One class holds both the ex_bad and the ex_execut field sets; any field absent from a
         * record stays null.
         */
        public String ex_bad_name;
        public String ex_bad_cid;
        public String ex_bad_casenum;
        public String ex_bad_money;
        public String ex_bad_time;
        public String ex_bad_posttime;
        public String ex_bad_court;
        public String ex_bad_basecompany;
        public String ex_bad_base;
        public String ex_bad_performance;
        public String ex_bad_concretesituation;
        public String ex_execut_name;
        public String ex_execut_cid;
        public String ex_execut_casenum;
        public String ex_execut_money;
        public String ex_execut_time;
        public String ex_execut_court;
    }
}
