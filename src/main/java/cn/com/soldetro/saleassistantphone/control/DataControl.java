/*
 * Answers page data requests from the local database: post strips the host and the
 * "/application/new" marker from a URL, matches the rest exactly against a fixed route table, and
 * calls a handler that queries DataMapper. Each handler wraps the mapper's row list through
 * ResultUtil, turning a null list into an error map and any other list, empty included, into a
 * success map carrying the rows; checkSaleAccount also rejects an empty list. Paths not in the
 * table get the error "暂无数据".
 */
package cn.com.soldetro.saleassistantphone.control;

import android.content.Context;

import cn.com.soldetro.saleassistantphone.dao.DBHelper;
import cn.com.soldetro.saleassistantphone.dao.DataMapper;
import cn.com.soldetro.saleassistantphone.util.ResultUtil;

import java.util.List;
import java.util.Map;

public class DataControl {
    /**
     * Removed wherever it occurs in the URL, not only as a prefix.
     */
    private static final String CONTROL_SIGN = "/application/new";
    Context context;
    DBHelper helper;
    DataMapper mapper;
    String externalFolderPath;

    public DataControl(Context context){
        this.context = context;
        // App-specific folder named "data" under external storage; the path is fixed once at
        // construction.
        this.externalFolderPath = this.context.getExternalFilesDir("data").getAbsolutePath();
        this.helper = new DBHelper(this.context,"libang.db",null,1);
        this.mapper = new DataMapper(context);
    }

    public Map post(String url, Map params) {
        // String.replace removes every occurrence, so the host text is stripped even from inside
        // the path.
        url = url.replace("http://sa.example:80","");
        url = url.replace(CONTROL_SIGN,"");
        switch (url) {
            case "/data/img/case":
                return getImageCase(params);
            case "/data/img/case/condition":
                return getImageCaseCondition(params);
            case "/data/img/case/detail":
                return getImageCaseDetail(params);
            case "/data/product/book/top/tag":
                return getProductBookTabTop();
            case "/data/product/book/right/tag":
                return getProductBookTabRight(params);
            case "/data/product/book/list/data":
                return getProductBookByTag(params);
            case "/data/wall/list/data":
                return getWallImages(params);
            case "/data/server/list/data":
                return getServerImages(params);
            case "/public/news/list/data":
                return getUserArticleById(params);
            // Both account-lookup paths share one handler, so they return identical results for
            // the same params.
            case "/community/account/get":
                return getSaleAccountByPosUserId(params);
            case "/personal/center/account/get":
                return getSaleAccountByPosUserId(params);
            // Both check paths share checkSaleAccount and its empty-means-failure rule.
            case "/community/account/check":
                return checkSaleAccount(params);
            case "/personal/center/account/check":
                return checkSaleAccount(params);
            case "/data/product/second/tag":
                return getSecondClassTagByTopClassName(params);
            case "/data/product/detail":
                return getProductByCategory(params);
            case "/data/product/book":
                return getProductBook(params);
            case "/order/head/list":
                return getOrderHead(params);
            case "/order/detail/list":
                return getOrderDetail(params);
            case "/public/news/condition":
                return publicNewsCondition(params);
            case "/sale/news/condition":
                return saleNewsCondition(params);
            // Routes from here down, except /video/data, call handlers that take no params, so any
            // request body is ignored.
            case "/order/product/list":
                return getOrderProduct();
            case "/order/product/class/list":
                return getOrderProductClass();
            case "/case/list/data":
                return getLbTlDetailImg();
            case "/dictionary/head":
                return getLbSysDictionaryHead();
            case "/dictionary/detail":
                return getLbSysDictionaryDetail();
            case "/video/class":
                return getVideoClass();
            case "/video/data":
                return getVideoData(params);
            case "/pos/collect":
                return getPosCollect();
            // Unknown paths get an error map rather than an exception, so the caller always
            // receives a result map.
            default:
                return error("暂无数据");
        }
    }

    /**
     * Typical handler: the mapper's list decides the outcome. A null list gives error("数据获取失败"); a
     * list with zero rows still gives success("数据获取成功", rows), so callers must check for empty
     * data themselves.
     */
    public Map getImageCase(Map<String, String> data){
        List<Map<String, String>> dataList = this.mapper.getImageCase(data);
        if(dataList != null){
            return this.success("数据获取成功",dataList);
        }else{
            return this.error("数据获取失败");
        }
    }

    public Map getImageCaseCondition(Map<String, String> data){
        List<Map<String, String>> dataList = this.mapper.getImageCaseCondition(data);
        if(dataList != null){
            return this.success("数据获取成功",dataList);
        }else{
            return this.error("数据获取失败");
        }
    }

    public Map getImageCaseDetail(Map<String, String> data){
        List<Map<String, String>> dataList = this.mapper.getImageCaseDetail(data);
        if(dataList != null){
            return this.success("数据获取成功",dataList);
        }else{
            return this.error("数据获取失败");
        }
    }

    public Map getProductBookTabTop(){
        List<Map<String, String>> dataList = this.mapper.getProductBookTabTop();
        if(dataList != null){
            return this.success("数据获取成功",dataList);
        }else{
            return this.error("数据获取失败");
        }
    }

    public Map getProductBookTabRight(Map<String, String> data){
        List<Map<String, String>> dataList = this.mapper.getProductBookTabRight(data);
        if(dataList != null){
            return this.success("数据获取成功",dataList);
        }else{
            return this.error("数据获取失败");
        }
    }

    public Map getProductBookByTag(Map<String, String> data){
        List<Map<String, String>> dataList = this.mapper.getProductBookByTag(data);
        if(dataList != null){
            return this.success("数据获取成功",dataList);
        }else{
            return this.error("数据获取失败");
        }
    }

    public Map getWallImages(Map<String, String> data){
        List<Map<String, String>> dataList = this.mapper.getWallImages(data);
        if(dataList != null){
            return this.success("数据获取成功",dataList);
        }else{
            return this.error("数据获取失败");
        }
    }

    public Map getServerImages(Map<String, String> data){
        List<Map<String, String>> dataList = this.mapper.getServerImages(data);
        if(dataList != null){
            return this.success("数据获取成功",dataList);
        }else{
            return this.error("数据获取失败");
        }
    }

    public Map getUserArticleById(Map<String, String> data){
        List<Map<String, String>> dataList = this.mapper.getUserArticleById(data);
        if(dataList != null){
            return this.success("数据获取成功",dataList);
        }else{
            return this.error("数据获取失败");
        }
    }

    /**
     * Same null-only check as the other handlers, but its success message reads "获取数据成功" rather
     * than "数据获取成功".
     */
    public Map getSaleAccountByPosUserId(Map data){
        List<Map<String, String>> dataList = this.mapper.getSaleAccountByPosUserId(data);
        if(dataList != null){
            return this.success("获取数据成功",dataList);
        }else{
            return this.error("数据获取失败");
        }
    }

    /**
     * Takes an untyped map, so whatever post received reaches the mapper without any key or type
     * checks.
     */
    public Map getSecondClassTagByTopClassName(Map data){
        List<Map<String, String>> dataList = this.mapper.getSecondClassTagByTopClassName(data);
        if(dataList != null){
            return this.success("数据获取成功",dataList);
        }else{
            return this.error("数据获取失败");
        }
    }

    public Map getProductByCategory(Map data){
        List<Map<String, String>> dataList = this.mapper.getProductByCategory(data);
        if(dataList != null){
            return this.success("数据获取成功",dataList);
        }else{
            return this.error("数据获取失败");
        }
    }

    public Map getProductBook(Map data){
        List<Map<String, String>> dataList = this.mapper.getProductBook(data);
        if(dataList != null){
            return this.success("数据获取成功",dataList);
        }else{
            return this.error("数据获取失败");
        }
    }

    public Map getOrderHead(Map data){
        List<Map<String, String>> dataList = this.mapper.getOrderHead(data);
        if(dataList != null){
            return this.success("数据获取成功",dataList);
        }else{
            return this.error("数据获取失败");
        }
    }

    public Map getOrderDetail(Map data){
        List<Map<String, String>> dataList = this.mapper.getOrderDetail(data);
        if(dataList != null){
            return this.success("数据获取成功",dataList);
        }else{
            return this.error("数据获取失败");
        }
    }

    public Map publicNewsCondition(Map<String, String> data){
        List<Map<String, String>> dataList = this.mapper.publicNewsCondition(data);
        if(dataList != null){
            return this.success("数据获取成功",dataList);
        }else{
            return this.error("数据获取失败");
        }
    }

    public Map saleNewsCondition(Map<String, String> data){
        List<Map<String, String>> dataList = this.mapper.saleNewsCondition(data);
        if(dataList != null){
            return this.success("数据获取成功",dataList);
        }else{
            return this.error("数据获取失败");
        }
    }

    public Map getOrderProduct(){
        List<Map<String, String>> dataList = this.mapper.getOrderProduct();
        if(dataList != null){
            return this.success("数据获取成功",dataList);
        }else{
            return this.error("数据获取失败");
        }
    }

    public Map getOrderProductClass(){
        List<Map<String, String>> dataList = this.mapper.getOrderProductClass();
        if(dataList != null){
            return this.success("数据获取成功",dataList);
        }else{
            return this.error("数据获取失败");
        }
    }


    /**
     * Served by the "/case/list/data" route; returns the mapper's rows without any filter
     * parameters.
     */
    public Map getLbTlDetailImg(){
        List<Map<String, String>> dataList = this.mapper.getLbTlDetailImg();
        if(dataList != null){
            return this.success("数据获取成功",dataList);
        }else{
            return this.error("数据获取失败");
        }
    }

    /**
     * Dictionary head and detail are separate routes, and each returns its whole set of rows with
     * no key to narrow it.
     */
    public Map getLbSysDictionaryHead(){
        List<Map<String, String>> dataList = this.mapper.getLbSysDictionaryHead();
        if(dataList != null){
            return this.success("数据获取成功",dataList);
        }else{
            return this.error("数据获取失败");
        }
    }

    public Map getLbSysDictionaryDetail(){
        List<Map<String, String>> dataList = this.mapper.getLbSysDictionaryDetail();
        if(dataList != null){
            return this.success("数据获取成功",dataList);
        }else{
            return this.error("数据获取失败");
        }
    }

    /**
     * Unlike the other handlers, success needs at least one matching row. For example, a mapper
     * result of zero rows gives error("密码错误") instead of an empty success, and so does a null
     * list.
     */
    public Map checkSaleAccount(Map data) {
        List<Map<String, String>> dataList = this.mapper.checkSaleAccount(data);
        if(dataList != null && dataList.size() >0){
            return this.success("数据获取成功",dataList);
        }else{
            return this.error("密码错误");
        }
    }

    /**
     * Routed from "/video/class"; lists video classes, while getVideoData below fetches the videos
     * for a chosen class.
     */
    public Map getVideoClass(){
        List<Map<String, String>> dataList = this.mapper.getVideoClass();
        if(dataList != null){
            return this.success("数据获取成功",dataList);
        }else{
            return this.error("数据获取失败");
        }
    }

    /**
     * The "/video/data" route uses the mapper's getVideoByClass, passing the request params
     * through unchanged.
     */
    public Map getVideoData(Map data){
        List<Map<String, String>> dataList = this.mapper.getVideoByClass(data);
        if(dataList != null){
            return this.success("数据获取成功",dataList);
        }else{
            return this.error("数据获取失败");
        }
    }

    /**
     * Routed from "/pos/collect" and takes no parameters.
     */
    public Map getPosCollect() {
        List<Map<String, String>> dataList = this.mapper.getPosCollect();
        if(dataList != null){
            return this.success("数据获取成功",dataList);
        }else{
            return this.error("数据获取失败");
        }
    }

    /**
     * The success and error overloads only delegate to ResultUtil; handlers above use the
     * (message, data) pair, while post's fallback uses error(String).
     */
    public Map<String, Object> success(String message) {
        return ResultUtil.success(message);
    }

    public Map<String, Object> error(String message) {
        return ResultUtil.error(message);
    }

    /**
     * Overload resolution picks this form when the argument is typed as a Map rather than a
     * String.
     */
    public Map<String, Object> success(Map<String, Object> data) {
        return ResultUtil.success(data);
    }

    public Map<String, Object> error(Map<String, Object> data) {
        return ResultUtil.error(data);
    }

    /**
     * The data argument is Object, so any list or value can be attached to the success message.
     */
    public Map<String, Object> success(String message, Object data) {
        return ResultUtil.success(message, data);
    }

    public Map<String, Object> error(String message, Object data) {
        return ResultUtil.error(message, data);
    }

}
