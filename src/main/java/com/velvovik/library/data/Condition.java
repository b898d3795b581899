/*
 * Builds the JSON query text for a file search: include and exclude filters, a sort order and a
 * result range. Static add*Param helpers turn a value into an operator fragment such as "eq",5 or
 * "in",[1,2]. Callers store these fragments in Include or Exclude fields, and toJsonString wraps
 * each one in square brackets under its key. The text is assembled by string concatenation, not by
 * serializing the objects. For example, an Include whose creator is addEqParam(5) yields
 * {"include":{"creator":["eq",5]},"order":{...},"limit":[0,1000]}.
 */
package com.velvovik.library.data;

import com.google.gson.Gson;

public class Condition {

    private Include include;
    private Exclude exclude;
    /**
     * Default sort. toJsonString writes the lower-cased toString of orderType and orderMethod as
     * one key-value pair under order.
     */
    private OrderMethod orderMethod = OrderMethod.DECS;
    private OrderType orderType = OrderType.LAST_DATELINE;
    /**
     * Default range, which Gson writes as [0,1000]. getLimit returns this same array, so changing
     * it alters later output.
     */
    private int[] limit = {0, 1000};

    /**
     * 构造between条件
     *
     * @param paramsArray
     * @return
     */
    public static String addBetweenParam(long[] paramsArray) {
        // Writes the operator followed by the whole array: {100,200} yields "between",[100,200].
        return convert(ConditionType.BETWEEN, paramsArray);
    }

    /**
     * 构造eq条件
     *
     * @param value
     * @return
     */
    public static String addEqParam(long value) {
        // The number is appended unquoted, so addEqParam(5) yields "eq",5.
        return convert(ConditionType.EQ, "" + value);
    }

    /**
     * 构造gt条件
     *
     * @param value
     * @return
     */
    public static String addGtParam(long value) {
        return convert(ConditionType.GT, "" + value);
    }

    /**
     * 构造in条件
     *
     * @param paramsArray
     * @return
     */
    public static String addInParam(long[] paramsArray) {
        return convert(ConditionType.IN, paramsArray);
    }

    /**
     * 构造in条件
     *
     * @param paramsArray
     * @return
     */
    public static String addInParam(String[] paramsArray) {
        return convert(ConditionType.IN, paramsArray);
    }

    /**
     * 构造it条件
     *
     * @param value
     * @return
     */
    public static String addItParam(long value) {
        return convert(ConditionType.IT, "" + value);
    }

    /**
     * 构造like条件
     *
     * @param value
     * @return
     */
    public static String addLikeParam(String value) {
        // value must not be null, because toString is called on it. Gson quotes and escapes the
        // text, so addLikeParam("a") yields "like","a".
        return convert(ConditionType.LIKE, value.toString());
    }

    /**
     * 构造prefix条件
     *
     * @param value
     * @return
     */
    public static String addPrefixParam(String value) {
        return convert(ConditionType.PREFIX, value.toString());
    }

    /**
     * 构造text条件
     *
     * @param value
     * @return
     */
    public static String addTextParam(String value) {
        return convert(ConditionType.TEXT, value.toString());
    }

    /**
     * 转换单值条件语句，文本类条件的值加引号
     */
    private static String convert(ConditionType type, String param) {
        String result;

        switch (type) {
            case TEXT:
            case PREFIX:
            case LIKE:
                // Text operators pass the value through Gson, so quotes and backslashes inside it
                // are escaped.
                result = "\"" + type.toString().toLowerCase() + "\"," + new Gson().toJson(param);
                break;
            case BETWEEN:
            case IN:
            case EQ:
            case GT:
            case IT:
            default:
                // Numeric operators append the text as it is. It must already be valid JSON, which
                // the long-to-string callers ensure.
                result = "\"" + type.toString().toLowerCase() + "\"," + param.toString();
                break;
        }

        return result;
    }

    /**
     * 转换数字数组类型的条件语句
     *
     * @param type
     * @param paramsArray
     * @return
     */
    private static String convert(ConditionType type, long[] paramsArray) {
        Gson gson = new Gson();
        // Gson writes the array as a JSON array of numbers, such as [1,2,3].
        return "\"" + type.toString().toLowerCase() + "\"," + gson.toJson(paramsArray);
    }

    /**
     * 转换字符串数组类型的条件语句
     *
     * @param type
     * @param paramsArray
     * @return
     */
    private static String convert(ConditionType type, String[] paramsArray) {
        Gson gson = new Gson();
        // String arrays become quoted JSON strings, so {"mp3","doc"} gives "in",["mp3","doc"].
        return "\"" + type.toString().toLowerCase() + "\"," + gson.toJson(paramsArray);
    }

    /**
     * 获取排除条件
     *
     * @return
     */
    public Exclude getExclude() {
        return exclude;
    }

    /**
     * 获取包含条件
     *
     * @return
     */
    public Include getInclude() {
        return include;
    }

    /**
     * 获取请求条数范围，返回数组
     *
     * @return
     */
    public int[] getLimit() {
        return limit;
    }

    /**
     * 获取排序方法
     *
     * @return
     */
    public OrderMethod getOrderMethod() {
        return orderMethod;
    }

    /**
     * 获取排序类型
     *
     * @return
     */
    public OrderType getOrderType() {
        return orderType;
    }

    /**
     * 设置排除条件
     *
     * @param exclude
     */
    public void setExclude(Exclude exclude) {
        this.exclude = exclude;
    }

    /**
     * 设置包含条件
     *
     * @param include
     */
    public void setInclude(Include include) {
        this.include = include;
    }

    /**
     * 请求条数范围
     *
     * @param limit example {0,20}
     */
    public void setLimit(int[] limit) {
        this.limit = limit;
    }

    /**
     * 设置排序方法
     *
     * @param orderMethod
     */
    public void setOrderMethod(OrderMethod orderMethod) {
        this.orderMethod = orderMethod;
    }

    /**
     * 设置排序类型
     *
     * @param orderType
     */
    public void setOrderType(OrderType orderType) {
        this.orderType = orderType;
    }

    /**
     * 转换为JSON字符串
     *
     * @return
     */
    public String toJsonString() {
        String json = "{";

        // include
        if (include != null) {
            json += "\"include\":{";

            if (include.Path != null) {
                // Each fragment is wrapped in brackets, so "prefix","/docs" becomes
                // "path":["prefix","/docs"].
                json += "\"path\":[" + include.Path + "],";
            }

            if (include.Keywords != null) {
                json += "\"keywords\":[" + include.Keywords + "],";
            }

            if (include.Creator != null) {
                json += "\"creator\":[" + include.Creator + "],";
            }

            if (include.Dateline != null) {
                json += "\"dateline\":[" + include.Dateline + "],";
            }

            if (include.Filesize != null) {
                // filesize is written last, so it has no trailing comma.
                json += "\"filesize\":[" + include.Filesize + "]";
            }

            // Strips the one trailing comma left when later fields are absent, then closes the
            // object. With no fields set this gives "include":{}.
            json = json.replaceAll(",$", "") + "},";
        }

        // exclude
        if (exclude != null) {
            json += "\"exclude\":{";

            if (exclude.Creator != null) {
                json += "\"creator\":[" + exclude.Creator + "],";
            }

            if (exclude.Keywords != null) {
                json += "\"keywords\":[" + exclude.Keywords + "],";
            }

            if (exclude.Modifier != null) {
                json += "\"modifier\":[" + exclude.Modifier + "],";
            }

            if (exclude.Extension != null) {
                json += "\"extension\":[" + exclude.Extension + "]";
            }

            // Same trim as for include. The comma after the closing brace is always followed by
            // the order entry, so it never ends the text.
            json = json.replaceAll(",$", "") + "},";
        }

        // order
        json += "\"order\":{";
        json += "\"" + orderType.toString().toLowerCase() + "\":";
        json += "\"" + orderMethod.toString().toLowerCase() + "\"},";

        // limit
        json += "\"limit\":" + new Gson().toJson(limit);

        json += "}";

        return json;
    }

    /**
     * 包括类型变量，转Json用
     *
     */
    public static class Include {

        /**
         * 创建者id
         */
        private String Creator;
        /**
         * 日期范围 例如：[123456789,1234567890]
         */
        private String Dateline;
        /**
         * 文件大小范围 例如：[123456,1234567]
         */
        private String Filesize;
        /**
         * 关键字
         */
        private String Keywords;
        /**
         * 路径 例如：["/","收件夹"]
         */
        private String Path;

        public String getCreator() {
            return Creator;
        }

        public String getDateline() {
            return Dateline;
        }

        public String getFilesize() {
            return Filesize;
        }

        public String getKeywords() {
            return Keywords;
        }

        public String getPath() {
            return Path;
        }

        public void setCreator(String creator) {
            Creator = creator;
        }

        public void setDateline(String dateline) {
            Dateline = dateline;
        }

        public void setFilesize(String filesize) {
            Filesize = filesize;
        }

        public void setKeywords(String keywords) {
            Keywords = keywords;
        }

        public void setPath(String path) {
            Path = path;
        }

    }

    /**
     * 排除类型变量，转JSON用
     *
     */
    public static class Exclude {

        /**
         * 创建者id
         */
        private String Creator;
        /**
         * 后缀名 例如：["mp3","doc"]
         */
        private String Extension;
        /**
         * 关键字
         */
        private String Keywords;
        /**
         * 修改者id
         */
        private String Modifier;

        public String getCreator() {
            return Creator;
        }

        public String getExtension() {
            return Extension;
        }

        public String getKeywords() {
            return Keywords;
        }

        public String getModifier() {
            return Modifier;
        }

        public void setCreator(String creator) {
            Creator = creator;
        }

        public void setExtension(String extension) {
            Extension = extension;
        }

        public void setKeywords(String keywords) {
            Keywords = keywords;
        }

        public void setModifier(String modifier) {
            Modifier = modifier;
        }

    }

    /**
     * 条件类型
     *
     */
    private enum ConditionType {
        /**
         * The lower-cased constant name becomes the operator text, so BETWEEN gives "between".
         */
        EQ, GT, IT, IN, BETWEEN, TEXT, LIKE, PREFIX
    }

}
