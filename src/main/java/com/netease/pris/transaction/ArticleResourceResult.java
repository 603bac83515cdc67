package com.netease.pris.transaction;

/**
 * 文章资源的结果
 * 
 */
public class ArticleResourceResult {

    static final String TAG = "PRISArticleResourceResult";

    /**
     * 对应找到文件的路径
     */
    String resourcePath;

    /**
     * 运行结果代码
     */
    int resultCode;

    /**
     * @param resourcePath 文件路径
     * @param resultCode 结果代码
     */
    public ArticleResourceResult(String resourcePath, int resultCode) {
        this.resultCode = resultCode;
        this.resourcePath = resourcePath;
    }

    /**
     * @return 结果代码
     */
    public int getResultCode() {
        return resultCode;
    }

    /**
     * 获取资源所在路径
     * 
     * @return 资源的本地路径
     */
    public String getResourcePath() {
        return resourcePath;
    }

}
