/*
 * Declares the app's REST endpoints as a Retrofit interface; App builds the one shared instance
 * against apiUrl, so each relative path resolves under that base. Gson turns each JSON response
 * into the bean type in the Call, and callbacks run on the main thread through App's callback
 * executor. A Call sends nothing until the caller runs execute or enqueue. Most methods send the
 * access token in the "accesstoken" header. Login, sign-up, token refresh, password reset,
 * verification codes, the account checks, logout and getInvitations do not.
 */
package cn.quaridor.rike.api;

import cn.quaridor.rike.bean.ads.ActiveTabBean;
import cn.quaridor.rike.bean.ads.MainAdsBean;
import cn.quaridor.rike.bean.articles.ArticlesInfoBean;
import cn.quaridor.rike.bean.articles.ArticlesPageBean;
import cn.quaridor.rike.bean.articles.RecommandsBean;
import cn.quaridor.rike.bean.bookings.InvitationsListBean;
import cn.quaridor.rike.bean.buy.BuyBean;
import cn.quaridor.rike.bean.buy.BuyRecordsBean;
import cn.quaridor.rike.bean.buy.MaterialBuyedBean;
import cn.quaridor.rike.bean.comments.AnswerforPlanBean;
import cn.quaridor.rike.bean.comments.CommentListBean;
import cn.quaridor.rike.bean.comments.CommentsBean;
import cn.quaridor.rike.bean.hf.CreateHfsBean;
import cn.quaridor.rike.bean.hf.HfsExistBean;
import cn.quaridor.rike.bean.home.HomePageBean;
import cn.quaridor.rike.bean.notices.ReadAllBean;
import cn.quaridor.rike.bean.notices.UnReadBean;
import cn.quaridor.rike.bean.orders.OrderStateBean;
import cn.quaridor.rike.bean.others.PostFeedbacksBean;
import cn.quaridor.rike.bean.subscriptions.SubscriptionsBean;
import cn.quaridor.rike.bean.subscriptions.SubscriptionsCancelBean;
import cn.quaridor.rike.bean.subscriptions.SubscriptionsInfoBean;
import cn.quaridor.rike.bean.subscriptions.SubscriptionsListBean;
import cn.quaridor.rike.bean.subscriptions.SubscriptionsPageBean;
import cn.quaridor.rike.bean.taglists.TaglistsBean;
import cn.quaridor.rike.bean.thirds.QiniuBean;
import cn.quaridor.rike.bean.topup.ChargeBean;
import cn.quaridor.rike.bean.user.LogOutBean;
import cn.quaridor.rike.bean.user.LoginBean;
import cn.quaridor.rike.bean.user.MyAccountsBean;
import cn.quaridor.rike.bean.user.MyInfoBean;
import cn.quaridor.rike.bean.user.RefreshTokenBean;
import cn.quaridor.rike.bean.user.ResetPwdBean;
import cn.quaridor.rike.bean.user.SignUpBean;
import cn.quaridor.rike.bean.user.ThirdsExistBean;
import cn.quaridor.rike.bean.user.VerifyCodeBean;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiService {
    //首页
    @GET("home/my")
    Call<HomePageBean> getHomePage(@Header("accesstoken") String accessToken);

    //登录
    @POST("login")
    @FormUrlEncoded
    Call<LoginBean> login(@Field("username") String username, @Field("password") String password);

    //获取七牛上传token
    @GET("thirds/qiniu/token/{imageName}")
    Call<QiniuBean> getQiniuToken(@Header("accesstoken") String accessToken, @Path("imageName") String imageName);

    //修改个人资料
    @POST("my")
    @FormUrlEncoded
    Call<MyInfoBean> updateMyInfo(@Header("accesstoken") String accessToken, @FieldMap Map<String, String> parameters);

    //修改个人资料（整数值）
    @POST("my")
    @FormUrlEncoded
    Call<MyInfoBean> updateMyInfoCounts(@Header("accesstoken") String accessToken, @FieldMap Map<String, Integer> parameters);

    //根据标签获取栏目
    @GET("columns/tags/{tagsid}/pages/{page}/{limit}")
    Call<SubscriptionsPageBean> getSubscriptionsByTag(@Header("accesstoken") String accessToken, @Path("tagsid") String tagsId, @Path("page") int page, @Path("limit") int limit);

    //首页广告
    @GET("ads/types/{adstype}/pages/1/3")
    Call<MainAdsBean> getMainAds(@Header("accesstoken") String accessToken, @Path("adstype") int adstype);

    //检测账号是否存在
    @POST("auth/exist")
    @FormUrlEncoded
    Call<ThirdsExistBean> checkAccountExists(@Field("tel") String tel, @Field("nickname") String nickname);

    //我的账目
    @GET("my/accounts/2")
    Call<MyAccountsBean> getMyAccounts(@Header("accesstoken") String accessToken);

    //注销登录
    @POST("logout")
    @FormUrlEncoded
    Call<LogOutBean> logout(@Field("grant_type") String grantType, @Field("client_id") String client_id, @Field("client_secret") String client_secret,
                            @Field("username") String username, @Field("password") String password);

    /**
     * A GET with the token header, with id filling the {id} segment; the reply parses into
     * HfsExistBean. createHfs uses the same path without the trailing "exist" segment.
     */
    @GET("my/hfs/for/{id}/exist")
    Call<HfsExistBean> checkHfsExist(@Header("accesstoken") String accessToken, @Path("id") String id);

    /**
     * A form POST with fields "is" and "type"; the boolean goes through toString, so the body
     * holds "true" or "false". id fills the {id} placeholder in the path, not a form field. The
     * reply parses into CreateHfsBean.
     */
    @POST("my/hfs/for/{id}")
    @FormUrlEncoded
    Call<CreateHfsBean> createHfs(@Header("accesstoken") String accessToken, @Field("is") boolean is, @Field("type") String type, @Path("id") String id);

    //根据专栏id 获取文章
    @GET("columns/{columnsid}/articles/pages/{page}/{courselimit}")
    Call<ArticlesPageBean> getArticlesPage(@Header("accesstoken") String accessToken, @Path("columnsid") String columnsId, @Path("page") int page, @Path("courselimit") int courseLimit, @Query("field") String field, @Query("direction") int direction);

    //购买
    @POST("my/buy/{type}")
    @FormUrlEncoded
    Call<BuyBean> buy(@Header("accesstoken") String accessToken, @Path("type") String type, @Field("payee") String payee, @Field("ids") String ids, @Field("platform") int platform, @Field("paytype") int paytype);

    //订阅专栏
    @POST("my/subscriptions/columns/{columnsid}")
    Call<SubscriptionsBean> subscribeColumn(@Header("accesstoken") String accessToken, @Path("columnsid") String columnsId);

    //创建充值订单
    @POST("my/account/recharge")
    @FormUrlEncoded
    Call<ChargeBean> createCharge(@Header("accesstoken") String accessToken, @Field("type") int type, @Field("data") String data);


    //取消订阅专栏
    @DELETE("my/subscriptions/columns/{columnsid}")
    Call<SubscriptionsCancelBean> unsubscribeColumn(@Header("accesstoken") String accessToken, @Path("columnsid") String columnsId);

    //获取购买记录
    @GET("my/buy/{type}/{columnsid}/records")
    Call<BuyRecordsBean> getBuyRecords(@Header("accesstoken") String accessToken, @Path("type") String type, @Path("columnsid") String columnsId);

    //获取课程评论
    @GET("comments/for/{courseid}/pages/{page}/{count}")
    Call<CommentListBean> getComments(@Header("accesstoken") String accessToken, @Path("courseid") String courseId, @Path("page") int page, @Path("count") int count);

    //获取推荐栏目
    @GET("columns/{columnid}/recommands/3")
    Call<RecommandsBean> getRecommands(@Header("accesstoken") String accessToken, @Path("columnid") String columnId);
    //回答作业评论  courseid
    @POST("my/comments/for/{courseid}")
    @FormUrlEncoded
    Call<AnswerforPlanBean> postReply(@Header("accesstoken") String accessToken, @Field("c") String c, @Field("type") String type, @Field("parent") String parent, @Field("to") String to, @Path("courseid") String courseid);

    //获取广告
    @GET("ads/types/{adstype}")
    Call<ActiveTabBean> getAds(@Header("accesstoken") String accessToken, @Path("adstype") int adstype);
    //获取栏目分页
    @GET("columns/pages/{page}/{couserlimit}")
    Call<SubscriptionsPageBean> getSubscriptionsPage(@Header("accesstoken") String accessToken, @Path("page") int page, @Path("couserlimit") int couserlimit);

    //获取未读消息
    @GET("my/notices")
    Call<UnReadBean> getUnreadNotices(@Header("accesstoken") String accessToken);

    //获取交易状态
    @GET("transactions/{order_no}")
    Call<OrderStateBean> getOrderState(@Header("accesstoken") String accessToken,@Path("order_no") String order_no);

    //意见反馈  t
    @POST("my/feedbacks")
    @FormUrlEncoded
    Call<PostFeedbacksBean> postFeedback(@Header("accesstoken") String accessToken, @Field("t") String t);

    //获取已订阅栏目
    @GET("my/subscriptions")
    Call<SubscriptionsListBean> getSubscriptions(@Header("accesstoken") String accessToken);

    //获取订阅分类 column_hot
    @GET("taglists/column_hots")
    Call<TaglistsBean> getColumnHotTaglists(@Header("accesstoken") String accessToken);

    //已读所有通知
    @POST("my/notices/read/all")
    Call<ReadAllBean> markAllNoticesRead(@Header("accesstoken") String accessToken);


    //注册
    @POST("signup")
    @FormUrlEncoded
    Call<SignUpBean> signUp(@Field("tel") String tel, @Field("code") String code, @Field("nickname") String nickname, @Field("password") String password, @Field("platform") String platform, @Field("platformId") String platformId, @Field("avatar") String avatar);

    //刷新访问令牌
    @POST("auth/refresh")
    @FormUrlEncoded
    Call<RefreshTokenBean> refreshToken(@Field("refreshToken") String refreshToken);

    //重置密码
    @POST("auth/reset/password")
    @FormUrlEncoded
    Call<ResetPwdBean> resetPassword(@Field("tel") String tel, @Field("code") String code, @Field("password") String password);

    //获取专栏信息
    @GET("columns/{columnsid}")
    Call<SubscriptionsInfoBean> getSubscriptionInfo(@Header("accesstoken") String accessToken, @Path("columnsid") String columnsId);

    //获取验证码
    @FormUrlEncoded
    @POST("auth/verify/code")
    Call<VerifyCodeBean> requestVerifyCode(@Field("tel") String tel);

    @POST("my/comments/for/{commentsid}")
    @FormUrlEncoded
    Call<CommentsBean> postComment(@Header("accesstoken") String accessToken,
                                           @Field("c") String c, @Field("type") String type, @Path("commentsid") String courseId);

    //检测第三方账号是否存在
    @POST("auth/thirds/exist")
    @FormUrlEncoded
    Call<ThirdsExistBean> checkThirdAccountExists(@Field("platform") String platform, @Field("platformId") String platformId);

    //第三方登录
    @POST("thirds/login")
    @FormUrlEncoded
    Call<LoginBean> thirdLogin(@Field("platform") String platform, @Field("platformId") String platformId);

    //获取文章信息
    @GET("articles/{articlesid}")
    Call<ArticlesInfoBean> getArticleInfo(@Header("accesstoken") String accessToken, @Path("articlesid") String articlesId);

    //检测文章是否购买
    @GET("my/buy/{type}/{articleid}/exist")
    Call<MaterialBuyedBean> checkMaterialBought(@Header("accesstoken") String accessToken, @Path("type") String type, @Path("articleid") String articlesId);

    //预约分页
    @GET("invitations/types/{type}/pages/{page}/{limit}")
    Call<InvitationsListBean> getInvitations(@Path("type") String type, @Path("page") int page, @Path("limit") int limit);



}
