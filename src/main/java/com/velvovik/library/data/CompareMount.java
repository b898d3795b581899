/*
 * Holds one mount entry parsed from server JSON: its creator, organization, storage usage and
 * display fields, plus list-only state such as header rows and the last message. Static factories
 * read either a Bundle carrying "code" and a "response" JSON string, or a JSONObject already taken
 * from a list, and fill the fields through the setters. The factories read different keys for the
 * same field, for example the creator from member_name or admin_name, and the background from
 * org_background or background. The parsed property object is built only by the full constructor
 * and by create(JSONObject), from the raw property string.
 */
package com.velvovik.library.data;

import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CompareMount extends BaseData {

    /**
     * Keys read from the server JSON. createSearch reads several of the same keys as literal
     * strings instead of these constants.
     */
    private static final String KEY_ADD_DATELINE = "add_dateline";
    private static final String KEY_ADMIN_ID = "admin_id";
    private static final String KEY_ADMIN_NAME = "admin_name";
    private static final String KEY_BACKGROUND = "background";
    private static final String KEY_MEMBER_COUNT = "member_count";
    private static final String KEY_MEMBER_EMAIL = "member_email";
    private static final String KEY_MEMBER_ID = "member_id";
    private static final String KEY_MEMBER_NAME = "member_name";
    private static final String KEY_MEMBER_TYPE = "member_type";
    private static final String KEY_MOUNTID = "mount_id";
    private static final String KEY_ORGID = "org_id";
    private static final String KEY_ORGNAME = "org_name";
    private static final String KEY_ORG_BACKGROUND = "org_background";
    private static final String KEY_ORG_DESCRIPTION = "org_description";
    private static final String KEY_ORG_FIND = "org_find";
    private static final String KEY_ORG_LOG_URL = "org_logo_url";
    private static final String KEY_ORG_TYPE = "org_type";
    private static final String KEY_PROPERTY = "property";
    private static final String KEY_SIZE_ORG_TOTAL = "size_org_total";
    private static final String KEY_SIZE_ORG_USE = "size_org_use";
    private static final String KEY_SIZE_TOTAL = "size_total";
    private static final String KEY_SIZE_USE = "size_use";
    private String email;
    private boolean hasNew;
    private boolean isHeader;
    private long lastMsgDateline;
    private int memberCount;
    private int memberId;
    /**
     * Starts at -1. The parsing factories overwrite it with optInt, which gives 0 when member_type
     * is missing, so only instances that skip parsing, such as createHeader rows, keep -1.
     */
    private int type = -1;
    /**
     * Creator name, set and read through setCreaterName and getCreaterName, and also used as the
     * title text of header rows.
     */
    private String name;
    /**
     * Defaults to an empty string rather than null. No factory here sets it, so it stays empty
     * until setLastMsg is called.
     */
    private String lastMsg = "";
    private int mountId;
    private int orgId;
    private String orgName;
    private String orgLogUrl;
    private String orgDesc;
    private boolean orgFind;
    private String orgBackgroud;
    private String property;
    /**
     * Parsed form of property. It is null when property is null or isn't a JSON object, and
     * setProperty never updates it.
     */
    private MountPropertyData mountPropertyData;
    private long addDateline;
    private int orgType;
    private long use;
    private long total;
    private long orgUse;
    private long orgTotal;

    public CompareMount() {
    }

    /**
     * 构造函数
     */
    public CompareMount(int mountId, String name, int orgId, String orgName, long use, long total,
                        long orgUse, long orgTotal, String orgLogUrl, String orgDesc,
                        boolean orgFind, int type,
                        String orgBackgroud, String property,
                        int orgType, long addDateline) {
        this.mountId = mountId;
        this.name = name;
        this.orgId = orgId;
        this.orgName = orgName;
        this.use = use;
        this.total = total;
        this.orgUse = orgUse;
        this.orgTotal = orgTotal;
        this.orgDesc = orgDesc;
        this.orgLogUrl = orgLogUrl;
        this.orgFind = orgFind;
        this.type = type;
        this.orgBackgroud = orgBackgroud;
        this.property = property;
        // Parses the property text at once, so getMountPropertyData matches the property passed
        // in.
        this.mountPropertyData = generateMountPropertyData(property);
        this.orgType = orgType;
        this.addDateline = addDateline;
    }

    /**
     * 生成CompareMount对象
     *
     * @param bundle
     * @return
     */
    public static CompareMount create(Bundle bundle) {
        JSONObject jsonMount = null;
        try {
            // A response that doesn't parse as a JSON object throws inside the try. The exception
            // is swallowed and jsonMount stays null, so the method returns null instead of an
            // error object.
            jsonMount = new JSONObject(bundle.getString("response"));
        } catch (Exception e) {

        }

        CompareMount mount = null;

        if (jsonMount != null) {
            mount = new CompareMount();
            // The status code comes from the Bundle, not from the JSON body, and is stored on the
            // result before branching.
            int code = bundle.getInt("code");
            mount.setCode(code);

            // Only 200 fills the mount fields. The opt getters give 0, 0L or an empty string for
            // missing keys, so absent data never throws. This path sets neither memberCount,
            // property, orgType nor addDateline, so mountPropertyData stays null.
            if (code == 200) {// 数据无异常
                mount.setMountId(jsonMount.optInt(KEY_MOUNTID));
                mount.setCreaterName(jsonMount.optString(KEY_MEMBER_NAME));
                mount.setEmail(jsonMount.optString(KEY_MEMBER_EMAIL));
                mount.setMemberId(jsonMount.optInt(KEY_MEMBER_ID));
                mount.setType(jsonMount.optInt(KEY_MEMBER_TYPE));
                mount.setOrgId(jsonMount.optInt(KEY_ORGID));
                mount.setOrgName(jsonMount.optString(KEY_ORGNAME));
                mount.setOrgUse(jsonMount.optLong(KEY_SIZE_ORG_USE));
                mount.setOrgTotal(jsonMount.optLong(KEY_SIZE_ORG_TOTAL));
                mount.setOrgLogUrl(jsonMount.optString(KEY_ORG_LOG_URL));
                mount.setUse(jsonMount.optLong(KEY_SIZE_USE));
                mount.setTotal(jsonMount.optLong(KEY_SIZE_TOTAL));
                mount.setOrgDesc(jsonMount.optString(KEY_ORG_DESCRIPTION));
                // org_find is an integer flag: exactly 1 gives true, and any other value or a
                // missing key gives false.
                mount.setOrgFind(jsonMount.optInt(KEY_ORG_FIND) == 1);
                mount.setOrgBackgroud(jsonMount.optString(KEY_ORG_BACKGROUND));
            } else {// 数据异常
                // On any other code the body is read as an error payload, and the mount fields
                // keep their defaults, with type still -1.
                mount.setErrorCode(jsonMount.optInt("error_code"));
                mount.setErrorMsg(jsonMount.optString("error_msg"));
            }
        }

        return mount;
    }

    /**
     * Same flow as create(Bundle), except that the mount ID comes from the caller instead of the
     * body, and the creator name and ID are read from admin_name and admin_id.
     */
    public static CompareMount create(Bundle bundle, int mountId) {
        JSONObject jsonMount = null;
        try {
            jsonMount = new JSONObject(bundle.getString("response"));
        } catch (Exception e) {

        }

        CompareMount mount = null;

        if (jsonMount != null) {
            mount = new CompareMount();
            int code = bundle.getInt("code");
            mount.setCode(code);

            if (code == 200) {// 数据无异常
                mount.setMountId(mountId);
                mount.setCreaterName(jsonMount.optString(KEY_ADMIN_NAME));
                mount.setEmail(jsonMount.optString(KEY_MEMBER_EMAIL));
                mount.setMemberId(jsonMount.optInt(KEY_ADMIN_ID));
                mount.setType(jsonMount.optInt(KEY_MEMBER_TYPE));
                mount.setOrgId(jsonMount.optInt(KEY_ORGID));
                mount.setOrgName(jsonMount.optString(KEY_ORGNAME));
                mount.setOrgUse(jsonMount.optLong(KEY_SIZE_ORG_USE));
                mount.setOrgTotal(jsonMount.optLong(KEY_SIZE_ORG_TOTAL));
                mount.setOrgLogUrl(jsonMount.optString(KEY_ORG_LOG_URL));
                mount.setUse(jsonMount.optLong(KEY_SIZE_USE));
                mount.setTotal(jsonMount.optLong(KEY_SIZE_TOTAL));
                mount.setOrgDesc(jsonMount.optString(KEY_ORG_DESCRIPTION));
                mount.setOrgFind(jsonMount.optInt(KEY_ORG_FIND) == 1);
                // Prefers the background key and falls back to org_background when background is
                // missing or empty. For example, background "" with org_background "b.png" stores
                // "b.png".
                String background = jsonMount.optString(KEY_BACKGROUND);
                if (TextUtils.isEmpty(background)) {
                    mount.setOrgBackgroud(jsonMount.optString(KEY_ORG_BACKGROUND));
                } else {
                    mount.setOrgBackgroud(background);
                }
            } else {// 数据异常
                mount.setErrorCode(jsonMount.optInt("error_code"));
                mount.setErrorMsg(jsonMount.optString("error_msg"));
            }
        }

        return mount;
    }

    /**
     * Builds a mount from one list element without checking any response code, and also reads
     * member count, property, org type and add time. A null object yields null.
     */
    public static CompareMount create(JSONObject jsonMount) {
        CompareMount mount = null;

        if (jsonMount != null) {
            mount = new CompareMount();
            mount.setMountId(jsonMount.optInt(KEY_MOUNTID));
            mount.setCreaterName(jsonMount.optString(KEY_MEMBER_NAME));
            mount.setEmail(jsonMount.optString(KEY_MEMBER_EMAIL));
            mount.setMemberId(jsonMount.optInt(KEY_MEMBER_ID));
            mount.setType(jsonMount.optInt(KEY_MEMBER_TYPE));
            mount.setOrgId(jsonMount.optInt(KEY_ORGID));
            mount.setOrgName(jsonMount.optString(KEY_ORGNAME));
            mount.setOrgUse(jsonMount.optLong(KEY_SIZE_ORG_USE));
            mount.setOrgTotal(jsonMount.optLong(KEY_SIZE_ORG_TOTAL));
            mount.setOrgLogUrl(jsonMount.optString(KEY_ORG_LOG_URL));
            mount.setUse(jsonMount.optLong(KEY_SIZE_USE));
            mount.setTotal(jsonMount.optLong(KEY_SIZE_TOTAL));
            mount.setOrgDesc(jsonMount.optString(KEY_ORG_DESCRIPTION));
            mount.setOrgFind(jsonMount.optInt(KEY_ORG_FIND) == 1);
            mount.setOrgBackgroud(jsonMount.optString(KEY_ORG_BACKGROUND));
            // The explicit default of 0 for a missing member_count matches what plain optInt would
            // give.
            mount.setMemberCount(jsonMount.optInt(KEY_MEMBER_COUNT, 0));
            mount.setProperty(jsonMount.optString(KEY_PROPERTY));
            mount.setOrgType(jsonMount.optInt(KEY_ORG_TYPE));
            mount.setAddDateline(jsonMount.optLong(KEY_ADD_DATELINE));
            // Must run after setProperty so the parsed data is built from this element's property
            // text. Text that isn't a JSON object leaves the parsed data null.
            mount.mountPropertyData = generateMountPropertyData(mount.getProperty());
        }
        return mount;
    }

    /**
     * 创建收件夹标题
     *
     * @param name
     * @return
     */
    public static CompareMount createHeader(String name) {
        // Header rows carry only the title, stored in the creator name field, and the isHeader
        // flag. mountId stays 0 and type stays -1, so list code tells them apart from mounts by
        // isHeader.
        CompareMount compareMount = new CompareMount();
        compareMount.setHeader(true);
        compareMount.setCreaterName(name);
        return compareMount;
    }

    /**
     * Reads a search-result element with the admin keys, like create(Bundle, int). It takes the
     * background only from the background key, with no org_background fallback, and leaves
     * property, org type and add time unset.
     */
    public static CompareMount createSearch(JSONObject mount) {
        CompareMount compareMount = null;

        if (mount != null) {
            compareMount = new CompareMount();
            compareMount.setMountId(mount.optInt("mount_id"));
            compareMount.setCreaterName(mount.optString("admin_name"));
            compareMount.setEmail(mount.optString("member_email"));
            compareMount.setMemberId(mount.optInt("admin_id"));
            compareMount.setType(mount.optInt("member_type"));
            compareMount.setOrgId(mount.optInt("org_id"));
            compareMount.setOrgName(mount.optString("org_name"));
            compareMount.setOrgUse(mount.optLong("size_org_use"));
            compareMount.setOrgTotal(mount.optLong("size_org_total"));
            compareMount.setOrgLogUrl(mount.optString("org_logo_url"));
            compareMount.setUse(mount.optLong("size_use"));
            compareMount.setTotal(mount.optLong("size_total"));
            compareMount.setOrgDesc(mount.optString("org_description"));
            compareMount.setOrgFind(mount.optInt("org_find") == 1);
            compareMount.setOrgBackgroud(mount.optString("background"));
            compareMount.setMemberCount(mount.optInt("member_count", 0));
        }

        return compareMount;
    }

    /**
     * Returns null when the text is null or isn't a JSON object. A parse failure is printed and
     * swallowed rather than thrown, so callers must handle a null result.
     */
    private static MountPropertyData generateMountPropertyData(String mountProperty) {
        MountPropertyData mountPropertyData = null;
        if (mountProperty != null) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(mountProperty);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonObject != null) {
                // MountPropertyData.create is reached only with an object that parsed.
                mountPropertyData = MountPropertyData.create(jsonObject);
            }
        }
        return mountPropertyData;
    }

    /**
     * 获取添加时间
     *
     * @return
     */
    public long getAddDateline() {
        return addDateline;
    }

    /**
     * 获取收件夹创建者人名
     *
     * @return
     */
    public String getCreaterName() {
        return name;
    }

    /**
     * 获取创建者邮箱
     *
     * @return
     */
    public String getEmail() {
        return email;
    }

    /**
     * 获取收件夹最后一条消息
     *
     * @return
     */
    public String getLastMsg() {
        return lastMsg;
    }

    /**
     * 获取最后消息时间
     *
     * @return
     */
    public long getLastMsgDateline() {
        return lastMsgDateline;
    }

    public int getMemberCount() {
        return memberCount;
    }

    /**
     * 获取会员ID
     *
     * @return
     */
    public int getMemberId() {
        return memberId;
    }

    /**
     * 获取收件夹ID
     *
     * @return
     */
    public int getMountId() {
        return mountId;
    }

    /**
     * May return null; see generateMountPropertyData for when.
     */
    public MountPropertyData getMountPropertyData() {
        return mountPropertyData;
    }

    public String getOrgBackgroud() {
        return orgBackgroud;
    }

    /**
     * 获取部门描述
     *
     * @return
     */
    public String getOrgDesc() {
        return orgDesc;
    }

    /**
     * 获取部门ID
     *
     * @return
     */
    public int getOrgId() {
        return orgId;
    }

    /**
     * 获取部门图片地址
     *
     * @return
     */
    public String getOrgLogUrl() {
        return orgLogUrl;
    }

    /**
     * 获取部门名
     *
     * @return
     */
    public String getOrgName() {
        return orgName;
    }

    /**
     * 获取部门总空间
     *
     * @return
     */
    public long getOrgTotal() {
        return orgTotal;
    }

    /**
     * 获取部门类型
     *
     * @return
     */
    public int getOrgType() {
        return orgType;
    }

    /**
     * 获取部门已使用的空间
     *
     * @return
     */
    public long getOrgUse() {
        return orgUse;
    }

    /**
     * 获取Mount属性
     *
     * @return
     */
    public String getProperty() {
        return property;
    }

    /**
     * 获取总的文件大小
     *
     * @return
     */
    public long getTotal() {
        return total;
    }

    /**
     * 获取收件夹权限
     *
     * @return
     */
    public int getType() {
        // Raw member_type integer, not a MemberType value. It is -1 for instances that were never
        // parsed.
        return type;
    }

    /**
     * 获取使用的文件大小
     *
     * @return
     */
    public long getUse() {
        return use;
    }

    public boolean isHasNew() {
        return hasNew;
    }

    /**
     * 是否标题
     *
     * @return
     */
    public boolean isHeader() {
        // True only for rows made by createHeader or after setHeader(true).
        return isHeader;
    }

    public boolean isOrgFind() {
        return orgFind;
    }

    public void setAddDateline(long addDateline) {
        this.addDateline = addDateline;
    }

    public void setCreaterName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setHasNew(boolean hasNew) {
        this.hasNew = hasNew;
    }

    public void setHeader(boolean isHeader) {
        this.isHeader = isHeader;
    }

    public void setLastMsg(String lastMsg) {
        this.lastMsg = lastMsg;
    }

    public void setLastMsgDateline(long lastMsgDateline) {
        this.lastMsgDateline = lastMsgDateline;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public void setMountId(int mountId) {
        this.mountId = mountId;
    }

    public void setOrgBackgroud(String orgBackgroud) {
        this.orgBackgroud = orgBackgroud;
    }

    public void setOrgDesc(String orgDesc) {
        this.orgDesc = orgDesc;
    }

    public void setOrgFind(boolean orgFind) {
        this.orgFind = orgFind;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    public void setOrgLogUrl(String orgLogUrl) {
        this.orgLogUrl = orgLogUrl;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public void setOrgTotal(long orgTotal) {
        this.orgTotal = orgTotal;
    }

    public void setOrgType(int orgType) {
        this.orgType = orgType;
    }

    public void setOrgUse(long orgUse) {
        this.orgUse = orgUse;
    }

    public void setProperty(String property) {
        // Stores only the raw text. mountPropertyData is not rebuilt here, so it keeps whatever
        // was parsed before.
        this.property = property;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUse(long use) {
        this.use = use;
    }

    /**
     * Named member roles. Nothing in this class converts between these constants and the integer
     * held in type.
     */
    public enum MemberType {
        /**
         * 超级管理员
         */
        SUPER_MANAGER,
        /**
         * 管理员
         */
        MANAGER,
        /**
         * 普通用户
         */
        MEMBER,
        BOOKER
    }

}
