/*
 * Exception for an HTTP response status. The constructor turns the numeric code into message text
 * through a fixed switch table and passes it to RequestException's message constructor, so
 * getErrorText returns that text. The numeric code is kept in statusCode.
 */
package net.tordavan.map;

public final class HttpStatusException extends RequestException {
    /**
     * Set once in the constructor and never changed afterwards within this class.
     */
    private int statusCode;

    public HttpStatusException(int code) {
        // statusText is static, so it can run inside the super call before any field is set. For
        // example, new HttpStatusException(404) passes the case-404 text up as the error message
        // and stores 404.
        super(statusText(code));
        this.statusCode = code;
    }

    /**
     * Maps a status code to a fixed message string. Codes 419, 420, 422, 423, 424 and 507 return
     * their own number as digits, for example "507". 401 and 402 return the same string. Any code
     * not listed, such as 418 or 306, falls through to default and yields an empty message.
     */
    private static String statusText(int code) {
        switch (code) {
            case 100:
                return "\u7ee7\u7eed";
            case 101:
                return "\u5207\u6362\u534f\u8bae";
            case 102:
                return "\u6b63\u5728\u5904\u7406";
            case 200:
                return "\u6210\u529f";
            case 201:
                return "\u5df2\u521b\u5efa";
            case 202:
                return "\u5df2\u63a5\u53d7";
            case 203:
                return "\u975e\u6388\u6743\u4fe1\u606f";
            case 204:
                return "\u65e0\u5185\u5bb9";
            case 205:
                return "\u91cd\u7f6e\u5185\u5bb9";
            case 206:
                return "\u90e8\u5206\u5185\u5bb9";
            case 207:
                return "\u591a\u4e2a\u72b6\u6001";
            case 300:
                return "\u591a\u79cd\u9009\u62e9";
            case 301:
                return "\u6c38\u4e45\u79fb\u52a8";
            case 302:
                return "\u4e34\u65f6\u79fb\u52a8";
            case 303:
                return "\u67e5\u770b\u5176\u4ed6\u4f4d\u7f6e";
            case 304:
                return "\u672a\u4fee\u6539";
            case 305:
                return "\u4f7f\u7528\u4ee3\u7406";
            case 307:
                return "\u4e34\u65f6\u91cd\u5b9a\u5411";
            case 400:
                return "\u9519\u8bef\u8bf7\u6c42";
            case 401:
                return "\u672a\u6388\u6743";
            case 402:
                return "\u672a\u6388\u6743";
            case 403:
                return "\u7981\u6b62";
            case 404:
                return "\u672a\u627e\u5230";
            case 405:
                return "\u65b9\u6cd5\u7981\u7528";
            case 406:
                return "\u4e0d\u63a5\u53d7";
            case 407:
                return "\u9700\u8981\u4ee3\u7406\u6388\u6743";
            case 408:
                return "\u8bf7\u6c42\u8d85\u65f6";
            case 409:
                return "\u51b2\u7a81";
            case 410:
                return "\u5df2\u5220\u9664";
            case 411:
                return "\u9700\u8981\u6709\u6548\u957f\u5ea6";
            case 412:
                return "\u672a\u6ee1\u8db3\u524d\u63d0\u6761\u4ef6";
            case 413:
                return "\u8bf7\u6c42\u5b9e\u4f53\u8fc7\u5927";
            case 414:
                return "\u8bf7\u6c42\u7684 URI \u8fc7\u957f";
            case 415:
                return "\u4e0d\u652f\u6301\u7684\u5a92\u4f53\u7c7b\u578b";
            case 416:
                return "\u8bf7\u6c42\u8303\u56f4\u4e0d\u7b26\u5408\u8981\u6c42";
            case 417:
                return "\u672a\u6ee1\u8db3\u671f\u671b\u503c";
            case 419:
                return "419";
            case 420:
                return "420";
            case 422:
                return "422";
            case 423:
                return "423";
            case 424:
                return "424";
            case 500:
                return "\u670d\u52a1\u5668\u5185\u90e8\u9519\u8bef";
            case 501:
                return "\u5c1a\u672a\u5b9e\u65bd";
            case 502:
                return "\u9519\u8bef\u7f51\u5173";
            case 503:
                return "\u670d\u52a1\u4e0d\u53ef\u7528";
            case 504:
                return "\u7f51\u5173\u8d85\u65f6";
            case 505:
                return "HTTP \u7248\u672c\u4e0d\u53d7\u652f\u6301";
            case 507:
                return "507";
            // Reached for every unlisted code, including negative values and values outside the
            // 100 to 599 range.
            default:
                return "";
        }
    }
}
