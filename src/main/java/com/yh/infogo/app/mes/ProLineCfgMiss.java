/*
 * Converts one record keyed by PROLINE_ID between a flat fastjson JSONObject and Java fields. It
 * holds an id, a line id, a line name and an area name, plus 56 public int ids and 56 matching
 * public String names. The JSON constructor reads every value by a key spelled exactly like its
 * field. toJson writes back only the 56 ints plus ID and PROLINE_ID, so the names, line name and
 * area name are read in but never written out. No state is shared between instances. Each object
 * is a plain mutable holder, filled by a constructor or by direct field writes, then read through
 * public fields or the accessors.
 */
package com.yh.infogo.app.mes;

import com.alibaba.fastjson.JSONObject;

/**
 * Instances stay mutable after construction. The 112 table fields are public and non-final, and
 * the accessors cover only the four private fields.
 */
public class ProLineCfgMiss {
    /**
     * Stays 0 when the JSON constructor's input lacks an ID key, because that read is guarded.
     * toJson still writes this field as ID, so a record that never got an id serialises with ID 0.
     */
    private int id;
    /**
     * Read from PROLINE_ID without a guard. fastjson's getIntValue gives 0 when the key is absent
     * or null, so a record without a line id ends up with 0 rather than an error.
     */
    private int proLineId;
    /**
     * Filled from PROLINE_NAME but not put back by toJson, so it only lives inside the Java
     * object.
     */
    private String proLineName;
    /**
     * Only the JSON constructor assigns this, from AREA_NAME, and toJson leaves it out.
     */
    private String areaName;
    //--- 表格的字段
    public int FROM_ACDA_CFGMISSID;
    public int FROM_ADCA_CFGMISSID;
    public int FROM_BCDB_CFGMISSID;
    public int FROM_BDCB_CFGMISSID;
    public int FROM_AW_CFGMISSID;
    public int FROM_BW_CFGMISSID;
    public int FROM_AW_AUTO_CFGMISSID;
    public int FROM_BW_AUTO_CFGMISSID;
    public int FROM_AB_CFGMISSID;
    public int FROM_BA_CFGMISSID;
    public int FROM_AR_CFGMISSID;
    public int FROM_BR_CFGMISSID;
    public int FROM_RA_CFGMISSID;
    public int FROM_RB_CFGMISSID;
    public int FROM_RA_AUTO_CFGMISSID;
    public int FROM_RB_AUTO_CFGMISSID;
    public int FROM_RE_CFGMISSID;
    public int FROM_AE_CFGMISSID;
    public int FROM_BE_CFGMISSID;
    public int FROM_ER_CFGMISSID;
    public int TO_WCDA_CFGMISSID;
    public int TO_WCDB_CFGMISSID;
    public int TO_WDCA_CFGMISSID;
    public int TO_WDCB_CFGMISSID;
    public int TO_WCW_CFGMISSID;
    public int TO_WDW_CFGMISSID;
    public int TO_WCA_CFGMISSID;
    public int TO_WCB_CFGMISSID;
    public int TO_WDA_CFGMISSID;
    public int TO_WDB_CFGMISSID;
    public int FROM_ABW_CFGMISSID;
    public int FROM_BAW_CFGMISSID;
    public int FROM_FWA_CFGMISSID;
    public int FROM_FWB_CFGMISSID;
    public int FROM_ABW_AUTO_CFGMISSID;
    public int FROM_BAW_AUTO_CFGMISSID;
    public int FROM_IA_CFGMISSID;
    public int FROM_IB_CFGMISSID;
    public int FROM_AI_CFGMISSID;
    public int FROM_BI_CFGMISSID;
    public int TO_WCFW_CFGMISSID;
    public int TO_WDFW_CFGMISSID;
    public int TO_WCDFW_CFGMISSID;
    public int TO_WDCFW_CFGMISSID;
    public int FROMC_IAI_CFGMISSID;
    public int FROMC_IBI_CFGMISSID;
    public int FROMC_AT_CFGMISSID;
    public int FROMC_BT_CFGMISSID;
    public int TOC_CT_CFGMISSID;
    public int TOC_DT_CFGMISSID;
    public int FROMO_TAW_CFGMISSID;
    public int FROMO_TBW_CFGMISSID;
    public int FROMO_IA_CFGMISSID;
    public int FROMO_IB_CFGMISSID;
    public int TOO_TCFW_CFGMISSID;
    public int TOO_TDFW_CFGMISSID;

    /**
     * Each name string pairs with the int id of the same prefix and is read from the key equal to
     * its field name. A missing key gives null. toJson writes none of these, so a record rebuilt
     * from toJson output has all 56 names null.
     */
    public String FROM_ACDA_CFGMISSID_NAME;
    public String FROM_ADCA_CFGMISSID_NAME;
    public String FROM_BCDB_CFGMISSID_NAME;
    public String FROM_BDCB_CFGMISSID_NAME;
    public String FROM_AW_CFGMISSID_NAME;
    public String FROM_BW_CFGMISSID_NAME;
    public String FROM_AW_AUTO_CFGMISSID_NAME;
    public String FROM_BW_AUTO_CFGMISSID_NAME;
    public String FROM_AB_CFGMISSID_NAME;
    public String FROM_BA_CFGMISSID_NAME;
    public String FROM_AR_CFGMISSID_NAME;
    public String FROM_BR_CFGMISSID_NAME;
    public String FROM_RA_CFGMISSID_NAME;
    public String FROM_RB_CFGMISSID_NAME;
    public String FROM_RA_AUTO_CFGMISSID_NAME;
    public String FROM_RB_AUTO_CFGMISSID_NAME;
    public String FROM_RE_CFGMISSID_NAME;
    public String FROM_AE_CFGMISSID_NAME;
    public String FROM_BE_CFGMISSID_NAME;
    public String FROM_ER_CFGMISSID_NAME;
    public String TO_WCDA_CFGMISSID_NAME;
    public String TO_WCDB_CFGMISSID_NAME;
    public String TO_WDCA_CFGMISSID_NAME;
    public String TO_WDCB_CFGMISSID_NAME;
    public String TO_WCW_CFGMISSID_NAME;
    public String TO_WDW_CFGMISSID_NAME;
    public String TO_WCA_CFGMISSID_NAME;
    public String TO_WCB_CFGMISSID_NAME;
    public String TO_WDA_CFGMISSID_NAME;
    public String TO_WDB_CFGMISSID_NAME;
    public String FROM_ABW_CFGMISSID_NAME;
    public String FROM_BAW_CFGMISSID_NAME;
    public String FROM_ABW_AUTO_CFGMISSID_NAME;
    public String FROM_BAW_AUTO_CFGMISSID_NAME;
    public String FROM_FWA_CFGMISSID_NAME;
    public String FROM_FWB_CFGMISSID_NAME;
    public String FROM_IA_CFGMISSID_NAME;
    public String FROM_IB_CFGMISSID_NAME;
    public String FROM_AI_CFGMISSID_NAME;
    public String FROM_BI_CFGMISSID_NAME;
    public String TO_WCFW_CFGMISSID_NAME;
    public String TO_WDFW_CFGMISSID_NAME;
    public String TO_WCDFW_CFGMISSID_NAME;
    public String TO_WDCFW_CFGMISSID_NAME;
    public String FROMC_IAI_CFGMISSID_NAME;
    public String FROMC_IBI_CFGMISSID_NAME;
    public String FROMC_AT_CFGMISSID_NAME;
    public String FROMC_BT_CFGMISSID_NAME;
    public String TOC_CT_CFGMISSID_NAME;
    public String TOC_DT_CFGMISSID_NAME;
    public String FROMO_TAW_CFGMISSID_NAME;
    public String FROMO_TBW_CFGMISSID_NAME;
    public String FROMO_IA_CFGMISSID_NAME;
    public String FROMO_IB_CFGMISSID_NAME;
    public String TOO_TCFW_CFGMISSID_NAME;
    public String TOO_TDFW_CFGMISSID_NAME;

    /**
     * Leaves every int at 0 and every string at null. Callers can then fill the public fields
     * directly before calling toJson.
     */
    public ProLineCfgMiss() {
    }

    /**
     * Copies one flat JSONObject into the fields. A null argument fails with NullPointerException
     * at the first containsKey call. Example: input {"PROLINE_ID":7,"FROM_AB_CFGMISSID":12} yields
     * proLineId 7 and FROM_AB_CFGMISSID 12. id stays 0, the other 55 ints are 0, and every string,
     * including proLineName and areaName, is null.
     */
    public ProLineCfgMiss(JSONObject json) {
        // Only ID is guarded, so an input without it keeps the field's default 0 instead of being
        // assigned.
        if (json.containsKey("ID")) {
            this.id = json.getIntValue("ID");
        }
        this.proLineId = json.getIntValue("PROLINE_ID");
        this.proLineName = json.getString("PROLINE_NAME");
        this.areaName = json.getString("AREA_NAME");

        // The 56 int reads follow the field declaration order. A key that is missing or holds null
        // becomes 0, so a stored 0 cannot be told apart from an absent value.
        this.FROM_ACDA_CFGMISSID =json.getIntValue("FROM_ACDA_CFGMISSID");
        this.FROM_ADCA_CFGMISSID =json.getIntValue("FROM_ADCA_CFGMISSID");
        this.FROM_BCDB_CFGMISSID =json.getIntValue("FROM_BCDB_CFGMISSID");
        this.FROM_BDCB_CFGMISSID =json.getIntValue("FROM_BDCB_CFGMISSID");
        this.FROM_AW_CFGMISSID =json.getIntValue("FROM_AW_CFGMISSID");
        this.FROM_BW_CFGMISSID =json.getIntValue("FROM_BW_CFGMISSID");
        this.FROM_AW_AUTO_CFGMISSID =json.getIntValue("FROM_AW_AUTO_CFGMISSID");
        this.FROM_BW_AUTO_CFGMISSID =json.getIntValue("FROM_BW_AUTO_CFGMISSID");
        this.FROM_AB_CFGMISSID =json.getIntValue("FROM_AB_CFGMISSID");
        this.FROM_BA_CFGMISSID =json.getIntValue("FROM_BA_CFGMISSID");
        this.FROM_AR_CFGMISSID =json.getIntValue("FROM_AR_CFGMISSID");
        this.FROM_BR_CFGMISSID =json.getIntValue("FROM_BR_CFGMISSID");
        this.FROM_RA_CFGMISSID =json.getIntValue("FROM_RA_CFGMISSID");
        this.FROM_RB_CFGMISSID =json.getIntValue("FROM_RB_CFGMISSID");
        this.FROM_RA_AUTO_CFGMISSID =json.getIntValue("FROM_RA_AUTO_CFGMISSID");
        this.FROM_RB_AUTO_CFGMISSID =json.getIntValue("FROM_RB_AUTO_CFGMISSID");
        this.FROM_RE_CFGMISSID =json.getIntValue("FROM_RE_CFGMISSID");
        this.FROM_AE_CFGMISSID =json.getIntValue("FROM_AE_CFGMISSID");
        this.FROM_BE_CFGMISSID =json.getIntValue("FROM_BE_CFGMISSID");
        this.FROM_ER_CFGMISSID =json.getIntValue("FROM_ER_CFGMISSID");
        this.TO_WCDA_CFGMISSID =json.getIntValue("TO_WCDA_CFGMISSID");
        this.TO_WCDB_CFGMISSID =json.getIntValue("TO_WCDB_CFGMISSID");
        this.TO_WDCA_CFGMISSID =json.getIntValue("TO_WDCA_CFGMISSID");
        this.TO_WDCB_CFGMISSID =json.getIntValue("TO_WDCB_CFGMISSID");
        this.TO_WCW_CFGMISSID =json.getIntValue("TO_WCW_CFGMISSID");
        this.TO_WDW_CFGMISSID =json.getIntValue("TO_WDW_CFGMISSID");
        this.TO_WCA_CFGMISSID =json.getIntValue("TO_WCA_CFGMISSID");
        this.TO_WCB_CFGMISSID =json.getIntValue("TO_WCB_CFGMISSID");
        this.TO_WDA_CFGMISSID =json.getIntValue("TO_WDA_CFGMISSID");
        this.TO_WDB_CFGMISSID =json.getIntValue("TO_WDB_CFGMISSID");
        this.FROM_ABW_CFGMISSID =json.getIntValue("FROM_ABW_CFGMISSID");
        this.FROM_BAW_CFGMISSID =json.getIntValue("FROM_BAW_CFGMISSID");
        this.FROM_FWA_CFGMISSID =json.getIntValue("FROM_FWA_CFGMISSID");
        this.FROM_FWB_CFGMISSID =json.getIntValue("FROM_FWB_CFGMISSID");
        this.FROM_ABW_AUTO_CFGMISSID =json.getIntValue("FROM_ABW_AUTO_CFGMISSID");
        this.FROM_BAW_AUTO_CFGMISSID =json.getIntValue("FROM_BAW_AUTO_CFGMISSID");
        // IA, IB, AI and BI are read here, after the FWA/FWB pair, but toJson writes them right
        // after ER. The order of reads and puts has no effect because every access is by key.
        this.FROM_IA_CFGMISSID =json.getIntValue("FROM_IA_CFGMISSID");
        this.FROM_IB_CFGMISSID =json.getIntValue("FROM_IB_CFGMISSID");
        this.FROM_AI_CFGMISSID =json.getIntValue("FROM_AI_CFGMISSID");
        this.FROM_BI_CFGMISSID =json.getIntValue("FROM_BI_CFGMISSID");
        this.TO_WCFW_CFGMISSID =json.getIntValue("TO_WCFW_CFGMISSID");
        this.TO_WDFW_CFGMISSID =json.getIntValue("TO_WDFW_CFGMISSID");
        this.TO_WCDFW_CFGMISSID =json.getIntValue("TO_WCDFW_CFGMISSID");
        this.TO_WDCFW_CFGMISSID =json.getIntValue("TO_WDCFW_CFGMISSID");
        this.FROMC_IAI_CFGMISSID =json.getIntValue("FROMC_IAI_CFGMISSID");
        this.FROMC_IBI_CFGMISSID =json.getIntValue("FROMC_IBI_CFGMISSID");
        this.FROMC_AT_CFGMISSID =json.getIntValue("FROMC_AT_CFGMISSID");
        this.FROMC_BT_CFGMISSID =json.getIntValue("FROMC_BT_CFGMISSID");
        this.TOC_CT_CFGMISSID =json.getIntValue("TOC_CT_CFGMISSID");
        this.TOC_DT_CFGMISSID =json.getIntValue("TOC_DT_CFGMISSID");
        this.FROMO_TAW_CFGMISSID =json.getIntValue("FROMO_TAW_CFGMISSID");
        this.FROMO_TBW_CFGMISSID =json.getIntValue("FROMO_TBW_CFGMISSID");
        this.FROMO_IA_CFGMISSID =json.getIntValue("FROMO_IA_CFGMISSID");
        this.FROMO_IB_CFGMISSID =json.getIntValue("FROMO_IB_CFGMISSID");
        this.TOO_TCFW_CFGMISSID =json.getIntValue("TOO_TCFW_CFGMISSID");
        this.TOO_TDFW_CFGMISSID =json.getIntValue("TOO_TDFW_CFGMISSID");

        // Name strings are read with getString, so a missing key leaves the field null rather than
        // empty. Each read uses the same key as its field name, exactly as the int reads above do.
        this.FROM_ACDA_CFGMISSID_NAME =  json.getString("FROM_ACDA_CFGMISSID_NAME");
        this.FROM_ADCA_CFGMISSID_NAME =  json.getString("FROM_ADCA_CFGMISSID_NAME");
        this.FROM_BCDB_CFGMISSID_NAME =  json.getString("FROM_BCDB_CFGMISSID_NAME");
        this.FROM_BDCB_CFGMISSID_NAME =  json.getString("FROM_BDCB_CFGMISSID_NAME");
        this.FROM_AW_CFGMISSID_NAME =  json.getString("FROM_AW_CFGMISSID_NAME");
        this.FROM_BW_CFGMISSID_NAME =  json.getString("FROM_BW_CFGMISSID_NAME");
        this.FROM_AW_AUTO_CFGMISSID_NAME =  json.getString("FROM_AW_AUTO_CFGMISSID_NAME");
        this.FROM_BW_AUTO_CFGMISSID_NAME =  json.getString("FROM_BW_AUTO_CFGMISSID_NAME");
        this.FROM_AB_CFGMISSID_NAME =  json.getString("FROM_AB_CFGMISSID_NAME");
        this.FROM_BA_CFGMISSID_NAME =  json.getString("FROM_BA_CFGMISSID_NAME");
        this.FROM_AR_CFGMISSID_NAME =  json.getString("FROM_AR_CFGMISSID_NAME");
        this.FROM_BR_CFGMISSID_NAME =  json.getString("FROM_BR_CFGMISSID_NAME");
        this.FROM_RA_CFGMISSID_NAME =  json.getString("FROM_RA_CFGMISSID_NAME");
        this.FROM_RB_CFGMISSID_NAME =  json.getString("FROM_RB_CFGMISSID_NAME");
        this.FROM_RA_AUTO_CFGMISSID_NAME =  json.getString("FROM_RA_AUTO_CFGMISSID_NAME");
        this.FROM_RB_AUTO_CFGMISSID_NAME =  json.getString("FROM_RB_AUTO_CFGMISSID_NAME");
        this.FROM_RE_CFGMISSID_NAME =  json.getString("FROM_RE_CFGMISSID_NAME");
        this.FROM_AE_CFGMISSID_NAME =  json.getString("FROM_AE_CFGMISSID_NAME");
        this.FROM_BE_CFGMISSID_NAME =  json.getString("FROM_BE_CFGMISSID_NAME");
        this.FROM_ER_CFGMISSID_NAME =  json.getString("FROM_ER_CFGMISSID_NAME");
        this.TO_WCDA_CFGMISSID_NAME =  json.getString("TO_WCDA_CFGMISSID_NAME");
        this.TO_WCDB_CFGMISSID_NAME =  json.getString("TO_WCDB_CFGMISSID_NAME");
        this.TO_WDCA_CFGMISSID_NAME =  json.getString("TO_WDCA_CFGMISSID_NAME");
        this.TO_WDCB_CFGMISSID_NAME =  json.getString("TO_WDCB_CFGMISSID_NAME");
        this.TO_WCW_CFGMISSID_NAME =  json.getString("TO_WCW_CFGMISSID_NAME");
        this.TO_WDW_CFGMISSID_NAME =  json.getString("TO_WDW_CFGMISSID_NAME");
        this.TO_WCA_CFGMISSID_NAME =  json.getString("TO_WCA_CFGMISSID_NAME");
        this.TO_WCB_CFGMISSID_NAME =  json.getString("TO_WCB_CFGMISSID_NAME");
        this.TO_WDA_CFGMISSID_NAME =  json.getString("TO_WDA_CFGMISSID_NAME");
        this.TO_WDB_CFGMISSID_NAME =  json.getString("TO_WDB_CFGMISSID_NAME");
        this.FROM_ABW_CFGMISSID_NAME =  json.getString("FROM_ABW_CFGMISSID_NAME");
        this.FROM_BAW_CFGMISSID_NAME =  json.getString("FROM_BAW_CFGMISSID_NAME");
        this.FROM_ABW_AUTO_CFGMISSID_NAME =  json.getString("FROM_ABW_AUTO_CFGMISSID_NAME");
        this.FROM_BAW_AUTO_CFGMISSID_NAME =  json.getString("FROM_BAW_AUTO_CFGMISSID_NAME");
        this.FROM_FWA_CFGMISSID_NAME =  json.getString("FROM_FWA_CFGMISSID_NAME");
        this.FROM_FWB_CFGMISSID_NAME =  json.getString("FROM_FWB_CFGMISSID_NAME");
        this.FROM_IA_CFGMISSID_NAME =  json.getString("FROM_IA_CFGMISSID_NAME");
        this.FROM_IB_CFGMISSID_NAME =  json.getString("FROM_IB_CFGMISSID_NAME");
        this.FROM_AI_CFGMISSID_NAME =  json.getString("FROM_AI_CFGMISSID_NAME");
        this.FROM_BI_CFGMISSID_NAME =  json.getString("FROM_BI_CFGMISSID_NAME");
        this.TO_WCFW_CFGMISSID_NAME =  json.getString("TO_WCFW_CFGMISSID_NAME");
        this.TO_WDFW_CFGMISSID_NAME =  json.getString("TO_WDFW_CFGMISSID_NAME");
        this.TO_WCDFW_CFGMISSID_NAME =  json.getString("TO_WCDFW_CFGMISSID_NAME");
        this.TO_WDCFW_CFGMISSID_NAME =  json.getString("TO_WDCFW_CFGMISSID_NAME");
        this.FROMC_IAI_CFGMISSID_NAME =  json.getString("FROMC_IAI_CFGMISSID_NAME");
        this.FROMC_IBI_CFGMISSID_NAME =  json.getString("FROMC_IBI_CFGMISSID_NAME");
        this.FROMC_AT_CFGMISSID_NAME =  json.getString("FROMC_AT_CFGMISSID_NAME");
        this.FROMC_BT_CFGMISSID_NAME =  json.getString("FROMC_BT_CFGMISSID_NAME");
        this.TOC_CT_CFGMISSID_NAME =  json.getString("TOC_CT_CFGMISSID_NAME");
        this.TOC_DT_CFGMISSID_NAME =  json.getString("TOC_DT_CFGMISSID_NAME");
        this.FROMO_TAW_CFGMISSID_NAME =  json.getString("FROMO_TAW_CFGMISSID_NAME");
        this.FROMO_TBW_CFGMISSID_NAME =  json.getString("FROMO_TBW_CFGMISSID_NAME");
        this.FROMO_IA_CFGMISSID_NAME =  json.getString("FROMO_IA_CFGMISSID_NAME");
        this.FROMO_IB_CFGMISSID_NAME =  json.getString("FROMO_IB_CFGMISSID_NAME");
        this.TOO_TCFW_CFGMISSID_NAME =  json.getString("TOO_TCFW_CFGMISSID_NAME");
        this.TOO_TDFW_CFGMISSID_NAME =  json.getString("TOO_TDFW_CFGMISSID_NAME");
    }

    /**
     * Builds a new JSONObject with 58 entries: the 56 ints under their field names plus ID and
     * PROLINE_ID. The 56 names, proLineName and areaName are not included. Passing this output
     * back into the JSON constructor therefore restores every number but leaves all strings null.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        // Each primitive int is boxed into an Integer value, so every key is present even when its
        // id is 0. A consumer of this JSON cannot tell an unset id from one set to 0.
        json.put("FROM_ACDA_CFGMISSID", this.FROM_ACDA_CFGMISSID);
        json.put("FROM_ADCA_CFGMISSID", this.FROM_ADCA_CFGMISSID);
        json.put("FROM_BCDB_CFGMISSID", this.FROM_BCDB_CFGMISSID);
        json.put("FROM_BDCB_CFGMISSID", this.FROM_BDCB_CFGMISSID);
        json.put("FROM_AW_CFGMISSID", this.FROM_AW_CFGMISSID);
        json.put("FROM_BW_CFGMISSID", this.FROM_BW_CFGMISSID);
        json.put("FROM_AW_AUTO_CFGMISSID", this.FROM_AW_AUTO_CFGMISSID);
        json.put("FROM_BW_AUTO_CFGMISSID", this.FROM_BW_AUTO_CFGMISSID);
        json.put("FROM_AB_CFGMISSID", this.FROM_AB_CFGMISSID);
        json.put("FROM_BA_CFGMISSID", this.FROM_BA_CFGMISSID);
        json.put("FROM_AR_CFGMISSID", this.FROM_AR_CFGMISSID);
        json.put("FROM_BR_CFGMISSID", this.FROM_BR_CFGMISSID);
        json.put("FROM_RA_CFGMISSID", this.FROM_RA_CFGMISSID);
        json.put("FROM_RB_CFGMISSID", this.FROM_RB_CFGMISSID);
        json.put("FROM_RA_AUTO_CFGMISSID", this.FROM_RA_AUTO_CFGMISSID);
        json.put("FROM_RB_AUTO_CFGMISSID", this.FROM_RB_AUTO_CFGMISSID);
        json.put("FROM_RE_CFGMISSID", this.FROM_RE_CFGMISSID);
        json.put("FROM_AE_CFGMISSID", this.FROM_AE_CFGMISSID);
        json.put("FROM_BE_CFGMISSID", this.FROM_BE_CFGMISSID);
        json.put("FROM_ER_CFGMISSID", this.FROM_ER_CFGMISSID);
        json.put("FROM_IA_CFGMISSID", this.FROM_IA_CFGMISSID);
        json.put("FROM_IB_CFGMISSID", this.FROM_IB_CFGMISSID);
        json.put("FROM_AI_CFGMISSID", this.FROM_AI_CFGMISSID);
        json.put("FROM_BI_CFGMISSID", this.FROM_BI_CFGMISSID);
        json.put("TO_WCDA_CFGMISSID", this.TO_WCDA_CFGMISSID);
        json.put("TO_WCDB_CFGMISSID", this.TO_WCDB_CFGMISSID);
        json.put("TO_WDCA_CFGMISSID", this.TO_WDCA_CFGMISSID);
        json.put("TO_WDCB_CFGMISSID", this.TO_WDCB_CFGMISSID);
        json.put("TO_WCW_CFGMISSID", this.TO_WCW_CFGMISSID);
        json.put("TO_WDW_CFGMISSID", this.TO_WDW_CFGMISSID);
        json.put("TO_WCA_CFGMISSID", this.TO_WCA_CFGMISSID);
        json.put("TO_WCB_CFGMISSID", this.TO_WCB_CFGMISSID);
        json.put("TO_WDA_CFGMISSID", this.TO_WDA_CFGMISSID);
        json.put("TO_WDB_CFGMISSID", this.TO_WDB_CFGMISSID);
        json.put("FROM_ABW_CFGMISSID", this.FROM_ABW_CFGMISSID);
        json.put("FROM_BAW_CFGMISSID", this.FROM_BAW_CFGMISSID);
        json.put("FROM_ABW_AUTO_CFGMISSID", this.FROM_ABW_AUTO_CFGMISSID);
        json.put("FROM_BAW_AUTO_CFGMISSID", this.FROM_BAW_AUTO_CFGMISSID);
        json.put("FROM_FWA_CFGMISSID", this.FROM_FWA_CFGMISSID);
        json.put("FROM_FWB_CFGMISSID", this.FROM_FWB_CFGMISSID);
        json.put("TO_WCFW_CFGMISSID", this.TO_WCFW_CFGMISSID);
        json.put("TO_WDFW_CFGMISSID", this.TO_WDFW_CFGMISSID);
        json.put("TO_WCDFW_CFGMISSID", this.TO_WCDFW_CFGMISSID);
        json.put("TO_WDCFW_CFGMISSID", this.TO_WDCFW_CFGMISSID);
        json.put("FROMC_IAI_CFGMISSID", this.FROMC_IAI_CFGMISSID);
        json.put("FROMC_IBI_CFGMISSID", this.FROMC_IBI_CFGMISSID);
        json.put("FROMC_AT_CFGMISSID", this.FROMC_AT_CFGMISSID);
        json.put("FROMC_BT_CFGMISSID", this.FROMC_BT_CFGMISSID);
        json.put("TOC_CT_CFGMISSID", this.TOC_CT_CFGMISSID);
        json.put("TOC_DT_CFGMISSID", this.TOC_DT_CFGMISSID);
        json.put("FROMO_TAW_CFGMISSID", this.FROMO_TAW_CFGMISSID);
        json.put("FROMO_TBW_CFGMISSID", this.FROMO_TBW_CFGMISSID);
        json.put("FROMO_IA_CFGMISSID", this.FROMO_IA_CFGMISSID);
        json.put("FROMO_IB_CFGMISSID", this.FROMO_IB_CFGMISSID);
        json.put("TOO_TCFW_CFGMISSID", this.TOO_TCFW_CFGMISSID);
        json.put("TOO_TDFW_CFGMISSID", this.TOO_TDFW_CFGMISSID);

        // ID and PROLINE_ID are added after the table fields. A record built with the no-arg
        // constructor and never given ids writes 0 for both here.
        json.put("ID", this.id);
        json.put("PROLINE_ID", this.proLineId);

        // Each call returns a fresh object built only from int values. Changes a caller makes to
        // it do not reach this instance, and calling toJson again rebuilds it from the current
        // fields.
        return json;
    }

    /**
     * Returns 0 until setId is called or the JSON constructor finds an ID key.
     */
    public int getId() {
        return id;
    }

    /**
     * Overwrites the id that toJson emits under ID. There is no range check, so 0 or negative
     * values pass straight through.
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * Holds 0 when the source JSON had no PROLINE_ID, or when the no-arg constructor was used and
     * no setter was called.
     */
    public int getProLineId() {
        return proLineId;
    }

    /**
     * Sets the value toJson writes under PROLINE_ID. There is no check against 0 or negative
     * values.
     */
    public void setProLineId(int proLineId) {
        this.proLineId = proLineId;
    }

    /**
     * Null when the object was built by the no-arg constructor, or from JSON without PROLINE_NAME.
     */
    public String getProLineName() {
        return proLineName;
    }

    /**
     * Changes only the in-memory name, since toJson does not carry proLineName.
     */
    public void setProLineName(String proLineName) {
        this.proLineName = proLineName;
    }

    /**
     * Null unless the JSON constructor found AREA_NAME. That constructor is the only code in the
     * class that assigns this field.
     */
    public String getAreaName() {
        return areaName;
    }
}
