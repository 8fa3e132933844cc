/*
 * Wraps the app's server requests as static calls that build a URL from a Constants prefix plus
 * path segments, send it asynchronously on the AsyncHttpClient the caller passes in, and return
 * nothing directly. Each result comes back later as a Message on the caller's Handler, whose what
 * field names the request and whose Bundle holds the raw response text under a key specific to
 * that request. The earlier methods send failures to sendErrorMessage as code 104 with a
 * user-facing text. The later ones pass both success and failure bodies through sendMessage under
 * the same code, falling back to 104 only when no body arrived. No state lives in the class; the
 * only shared state is the caller's client, whose timeouts addUserDiary changes for all later use.
 */
package com.kk.engine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.kk.utils.Constants;
import com.kk.utils.Logger;
import com.kk.utils.ToolToast;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import org.apache.http.Header;

/**
 * Has no fields and no instances in use; every method is static and void, so a caller must switch
 * on msg.what in its Handler to tell which request answered.
 */
public class SpecialSolumn {


//    提交用户debug信息
//    请求方式:POST
//    请求参数:
//    phoneType:android
//    info:用户填写的信息
    public static void userDebugInfo(AsyncHttpClient client, int uid, String debugInfo, final Handler uiHandler) {
        // Sends phoneType, fixed to android, and the user's text as POST form fields; the uid is
        // appended straight onto the prefix, e.g. uid 42 gives prefix + "42", so the prefix must
        // already end where the id belongs.
        RequestParams params = new RequestParams();
        params.put("phoneType", "android");
        params.put("info", debugInfo);
        String url = Constants.USER_DEBUG_INFO + uid;
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                // new String(byte[]) decodes with the platform default charset; the same holds for
                // every success handler below.
                String content = new String(responseBody);
                Logger.info("  提交用户deubg 信息 :   " + content);
                Message msg = new Message();
                // Code 90 marks the debug-info reply, with the body under "content".
                msg.what = 90;
                Bundle bundle = new Bundle();
                bundle.putString("content", content);
                msg.setData(bundle);
                // sendMessage queues the Message on the looper the handler is bound to, so the
                // handler reads the result on its own thread, not inside the network callback.
                uiHandler.sendMessage(msg);
            }

            // Failures go through the shared error message with code 104.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                sendErrorMessage(error, statusCode, uiHandler);
            }
        });
    }


    /**
     * A GET to the prefix plus professorID; on success it posts code 101 with the body under
     * "content", the same key userDebugInfo uses, so only the what code tells those two replies
     * apart.
     */
    public static void getSubscribeInfo(AsyncHttpClient client, String professorID, final Handler uiHandler) {

        String url = Constants.GETAUTHORINFOR + professorID;
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String content = new String(responseBody);
                Logger.info("  得到某一位作者的详细信息    " + content);
                Message msg = new Message();
                msg.what = 101;
                Bundle bundle = new Bundle();
                bundle.putString("content", content);
                msg.setData(bundle);
                uiHandler.sendMessage(msg);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                sendErrorMessage(error, statusCode, uiHandler);
            }
        });

    }

    public static void getSubAuthor(AsyncHttpClient client, String uid, String professorID, final Handler uiHandler) {

        // uid and professorID are joined by a slash, e.g. uid "7" and professorID "12" give prefix
        // + "7/12". This string is only logged; the same text is built again for the POST below.
        String url = Constants.SUBAUTHOR + uid + "/" + professorID;

        Logger.info("  订阅状态       " + url);

        // A POST with no form body; the server's reply text is passed on unparsed under
        // "subscibeStyleFlag" with code 103, leaving its meaning to the handler.
        client.post(Constants.SUBAUTHOR + uid + "/" + professorID, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String content = new String(responseBody);
                Logger.info("  订阅状态    " + content);
                Message msg = new Message();
                msg.what = 103;
                Bundle bundle = new Bundle();
                bundle.putString("subscibeStyleFlag", content);
                msg.setData(bundle);
                uiHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                sendErrorMessage(error, statusCode, uiHandler);
            }
        });
    }

    //获取某位作者的文章列表
    public static void getAuthorArticles(AsyncHttpClient client, String professorID, String start, String limit, final Handler uiHandler) {
        // start and limit are path segments for paging, e.g. professorID "5", start "0", limit
        // "20" give prefix + "5/0/20"; they are strings, so nothing here checks that they are
        // numbers.
        String url = Constants.GETAUTHORARTICLES + professorID + "/" + start + "/" + limit;

        Logger.info("  获取某位作者的文       " + url);

        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String content = new String(responseBody);
                Logger.info("  获取某位作者的文章    " + content);
                Message msg = new Message();
                // Code 105, with the list text under "AuthorArticles".
                msg.what = 105;
                Bundle bundle = new Bundle();
                bundle.putString("AuthorArticles", content);
                msg.setData(bundle);
                uiHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                sendErrorMessage(error, statusCode, uiHandler);
            }
        });

    }

    //获取用户订阅的作者列表
    public static void getSubAuthorList(AsyncHttpClient client, String uid, final Handler uiHandler) {
        // Uses the same SUBAUTHOR prefix as getSubAuthor, but with only the uid and a GET, so the
        // two endpoints differ by path depth and HTTP method.
        String url = Constants.SUBAUTHOR + uid;

        Logger.info("  获取用户订阅的作者列表       " + url);

        client.get(Constants.SUBAUTHOR + uid, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String content = new String(responseBody);
                Logger.info("  获取用户订阅的作者列表    " + content);
                Message msg = new Message();
                msg.what = 106;
                Bundle bundle = new Bundle();
                bundle.putString("SubAuthorList", content);
                msg.setData(bundle);
                uiHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                sendErrorMessage(error, statusCode, uiHandler);
            }
        });

    }

    //获取所有的作者列表
    public static void getAllAuthors(AsyncHttpClient client, final Handler uiHandler) {
        // The whole list comes from one fixed URL with no parameters, and the reply is posted as
        // code 107 under "AllAuthors".
        String url = Constants.GETALLAUTHORS;

        Logger.info("  获取所有的作者列表       " + url);

        client.get(Constants.GETALLAUTHORS, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String content = new String(responseBody);
                Logger.info("  获取所有的作者列表    " + content);
                Message msg = new Message();
                msg.what = 107;
                Bundle bundle = new Bundle();
                bundle.putString("AllAuthors", content);
                msg.setData(bundle);
                uiHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                sendErrorMessage(error, statusCode, uiHandler);
            }
        });

    }

    public static void getArticleDetail(AsyncHttpClient client, int articleId, final Handler uiHandler) {
        // The int articleId is appended in decimal; a success posts code 121 with the body under
        // "responseBody".
        String url = Constants.GETARTICLEDETAIL + articleId;
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String content = new String(responseBody);
                Logger.info("获取文章详细信息：responseBody:" + content);
                Message msg = new Message();
                msg.what = 121;
                Bundle bundle = new Bundle();
                bundle.putString("responseBody", content);
                msg.setData(bundle);
                uiHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                sendErrorMessage(error, statusCode, uiHandler);
            }
        });
    }

    /**
     * Loads a later page of a channel's articles. The page size is fixed at 10 in the path and
     * from is the offset, e.g. channelId 3 and from 20 give prefix + "3/20/10". Since from is an
     * Integer, a null is appended as the text "null".
     */
    public static void ChannelArticleListLoadMore(AsyncHttpClient client, int channelId, Integer from, final Handler uiHandler) {
        String url = Constants.GETCHANNELARTICLELIST + channelId + "/" + from + "/10";
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String content = new String(responseBody);
                Logger.info("获取推荐阅读频道文章上拉列表：responseBody:" + content);
                Message msg = new Message();
                // Code 123 differs from the first-page code 122, so the handler can tell a later
                // page from the first one.
                msg.what = 123;
                Bundle bundle = new Bundle();
                bundle.putString("ChannelArticleListLoadMore", content);
                msg.setData(bundle);
                uiHandler.sendMessage(msg);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                sendErrorMessage(error, statusCode, uiHandler);
            }
        });
    }

    public static void ChannelArticleList(AsyncHttpClient client, int channelId, final Handler uiHandler) {
        // The first page always uses offset 0 and 10 items, the same path shape
        // ChannelArticleListLoadMore fills with a caller-chosen offset.
        String url = Constants.GETCHANNELARTICLELIST + channelId + "/0/10";
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String content = new String(responseBody);
                Logger.info("获取推荐阅读频道文章列表：responseBody:" + content);
                Message msg = new Message();
                msg.what = 122;
                Bundle bundle = new Bundle();
                bundle.putString("ChannelArticleList", content);
                msg.setData(bundle);
                uiHandler.sendMessage(msg);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                sendErrorMessage(error, statusCode, uiHandler);
            }
        });
    }

    public static void getArticleComments(final AsyncHttpClient client, String articleId, String start, String limit, final Handler uiHandler) {

        // Comments page the same way as author articles: articleId, start and limit as
        // slash-separated path segments, all passed as strings.
        String url = Constants.GETARTICLECOMMENTS + articleId + "/" + start + "/" + limit;
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String content = new String(responseBody);
                Logger.info("  获取文章评论信息    " + content);
                Message msg = new Message();
                // Code 301, with the comment list under "ArticleComments".
                msg.what = 301;
                Bundle bundle = new Bundle();
                bundle.putString("ArticleComments", content);
                msg.setData(bundle);
                uiHandler.sendMessage(msg);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                sendErrorMessage(error, statusCode, uiHandler);
            }
        });

    }
    public static void addArticleComment(final AsyncHttpClient client,
                                         int uid,int articleId,int parentId, int commentId,
                                         String comment,final Handler uiHandler) {

        // The path ends in a literal 0 after the prefix, not in an id; the article, parent and
        // user travel as form fields instead.
        String url = Constants.ADDARTICLECOMMENT +0;
        Logger.info("  添加文章评论       " + url);
        RequestParams params = new RequestParams();
        // params.add takes strings, hence the +"" conversions; parentId is sent exactly as given.
        params.add("uid",uid+"");
        params.add("articleId",articleId+"");
        params.add("parentId", parentId + "");
        params.add("comment",comment);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String content = new String(responseBody);
                Logger.info("  添加文章评论  " + content);
                Message msg = new Message();
                // Code 303, with the server's reply under "addArticleComment".
                msg.what = 303;
                Bundle bundle = new Bundle();
                bundle.putString("addArticleComment", content);
                msg.setData(bundle);
                uiHandler.sendMessage(msg);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                sendErrorMessage(error, statusCode, uiHandler);
            }
        });

    }

    public static void getUserPlan(AsyncHttpClient client, int uid, final Handler uiHandler) {
        // From here on, both callbacks go through sendMessage with one code, so the handler gets
        // 304 whether the server succeeded or answered with an error, and it must read the body
        // under "getUserPlan" to tell which.
        String url = Constants.GETUSERPLAN + uid+"/plan/";
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                SpecialSolumn.sendMessage( uiHandler,  responseBody,  "getUserPlan",   304);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failure may come with a null body when no response arrived; sendMessage then
                // posts the generic 104 network message instead of 304.
                SpecialSolumn.sendMessage(uiHandler, responseBody, "getUserPlan", 304);

            }
        });
    }

    public static void getUserLevel(AsyncHttpClient client, int uid, final Handler uiHandler) {
        // Same pattern as getUserPlan, with code 305 and the URL prefix + uid + "/level/".
        String url = Constants.GETUSERLEVEL+ uid+"/level/";
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                SpecialSolumn.sendMessage( uiHandler,  responseBody,  "getUserLevel",   305);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                SpecialSolumn.sendMessage(uiHandler, responseBody, "getUserLevel", 305);

            }
        });
    }

    public static void createUserPlan(AsyncHttpClient client,int uid, String age,
                                      String interests, int level, int startTime, int endTime, final Handler uiHandler) {
        // Posts to prefix + uid + "/plan/" and sends the uid again as a form field, together with
        // age, interests, level and the start and end times as ints.
        String url = Constants.CREATEUSERPLAN+ uid+"/plan/";
        RequestParams params = new RequestParams();
        params.put("uid",uid);
        params.put("age",age);
        params.put("interests",interests);
        params.put("level",level);
        params.put("startTime",startTime);
        params.put("endTime",endTime);
        Logger.info("param: " + params.toString());
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Code 306 covers both outcomes, under the key "createUserPlan".
                SpecialSolumn.sendMessage( uiHandler,  responseBody,  "createUserPlan",   306);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                SpecialSolumn.sendMessage(uiHandler, responseBody, "createUserPlan", 306);

            }
        });
    }

    public static void peibanFuKuan(AsyncHttpClient client,int uid,String payChannel,
                                    int planId,final Handler uiHandler) {
        // Posts to a fixed URL, so the user and plan are named only in form fields, along with a
        // constant client value of "k8".
        String url = Constants.PEIBANFUKUAN;
        RequestParams params = new RequestParams();
        params.put("uid",uid);
        params.put("payChannel",payChannel);
        params.put("planId",planId);
        params.put("client","k8");
        Logger.info("parems: " + params.toString());
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                SpecialSolumn.sendMessage(uiHandler, responseBody, "peibanFuKuan", 307);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                SpecialSolumn.sendMessage(uiHandler, responseBody, "peibanFuKuan",  307);
            }
        });
    }

    public static void modifyUserPlan(AsyncHttpClient client, int uid, String age,
                                      String interests, int startTime, int endTime, final Handler uiHandler) {
        String url = Constants.MODIFYUSERPLAN + uid+"/plan/";
        // A uid of 180 is stopped before any request: a short toast says the account may not
        // change its plan, and the method returns, so the handler gets no message at all for that
        // call.
        if(uid == 180){
            ToolToast.showShort("该账号不允许修改计划");
            return;
        }
        RequestParams params = new RequestParams();
        params.put("uid",uid);
        params.put("age",age);
        params.put("interests",interests);
        params.put("startTime",startTime);
        params.put("endTime",endTime);
        Logger.info("param: " + params.toString());
        // Uses PUT rather than POST, and unlike createUserPlan it sends no level field; both
        // outcomes post code 308.
        client.put(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                SpecialSolumn.sendMessage(uiHandler, responseBody, "modifyUserPlan", 308);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                SpecialSolumn.sendMessage(uiHandler, responseBody, "modifyUserPlan", 308);
            }
        });
    }

    public static void getCurPeibanContent(AsyncHttpClient client,int uid,boolean tryOpen, final Handler uiHandler) {
        // A GET that carries uid and the tryOpen flag as query parameters, with uid also in the
        // path; both outcomes post code 309.
        String url = Constants.GETCURPEIBAN + uid+"/pull/";
        RequestParams params = new RequestParams();
        params.put("uid",uid);
        params.put("tryOpen",tryOpen);
        Logger.info("param: " + url + params.toString());
        client.get(url, params,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                SpecialSolumn.sendMessage(uiHandler, responseBody, "getCurPeibanContent", 309);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                SpecialSolumn.sendMessage(uiHandler, responseBody, "getCurPeibanContent", 309);
            }
        });
    }


    public static void addUserDiary(AsyncHttpClient client, int uid, String title,
                                    String text,int cntId,final List<String> pics, boolean pub,final Handler uiHandler) {
        String url = Constants.ADDUSERDIARY + uid+"/Diary/";
        RequestParams params = new RequestParams();
        params.put("uid",uid);
        params.put("title",title);
        params.put("text",text);
        params.put("cntId",cntId);
        params.put("pub",pub);
        // Each picture path becomes a File; an empty list gives a zero-length array, and a null
        // list throws here before any request is made.
        File[] file=new File[pics.size()];
        for(int i=0;i<(pics.size());i++){
            file[i]=new File(pics.get(i));
        }
        try {
            // All the files go under one "pics" field with the image/jpeg content type and the
            // name img.jpeg.
            params.put(
                    "pics",file,
                    "image/jpeg",
                    "img.jpeg"
            );
        } catch (FileNotFoundException e1) {
            // If a file is missing, the stack trace is printed and execution goes on, so the diary
            // is still posted.
            e1.printStackTrace();
        }
        Logger.info("param: " + params.toString());
        // 5*60000 ms is 300000 ms, five minutes, for both connect and response. These are set on
        // the caller's client itself, so they stay in force for every later request made with that
        // client.
        client.setConnectTimeout(5*60000);
        client.setResponseTimeout(5*60000);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Code 400 covers both outcomes, under the key "addUserDiary".
                SpecialSolumn.sendMessage(uiHandler, responseBody, "addUserDiary", 400);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                SpecialSolumn.sendMessage(uiHandler, responseBody, "addUserDiary", 400);
            }
        });
    }

    public static void getUserDiaries(AsyncHttpClient client, int uid, final Handler uiHandler) {
        // uid appears both in the path and as a query parameter; both outcomes post code 401.
        String url = Constants.GETUSERDIARIES + uid+"/Diary/";
        RequestParams params = new RequestParams();
        params.put("uid",uid);
        Logger.info("param: " + params.toString());
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                SpecialSolumn.sendMessage(uiHandler, responseBody, "getUserDiaries",  401);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                SpecialSolumn.sendMessage(uiHandler, responseBody, "getUserDiaries", 401);
            }
        });
    }

    public static void getGradeAlert(AsyncHttpClient client, int uid, final Handler uiHandler) {
        // A fixed URL with uid as the only query parameter; both outcomes post code 411.
        String url = Constants.GETGRADEALERT;
        RequestParams params = new RequestParams();
        params.put("uid",uid);
        Logger.info("param: " + params.toString());
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                SpecialSolumn.sendMessage(uiHandler, responseBody, "getGradeAlert",  411);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                SpecialSolumn.sendMessage(uiHandler, responseBody, "getGradeAlert", 411);
            }
        });
    }

    public static void putChildGrade(AsyncHttpClient client, int uid, int childId, int grade, final Handler uiHandler) {
        // A PUT of uid, childId and grade as form fields to a fixed URL; both outcomes post code
        // 412.
        String url = Constants.PUTCHILDGRADE;
        RequestParams params = new RequestParams();
        params.put("uid",uid);
        params.put("childId", childId);
        params.put("grade",grade);
        Logger.info("param: " + params.toString());
        client.put(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                SpecialSolumn.sendMessage(uiHandler, responseBody, "putChildGrade",  412);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                SpecialSolumn.sendMessage(uiHandler, responseBody, "putChildGrade", 412);
            }
        });
    }

    /**
     * Shared failure path for the earlier methods' onFailure callbacks, and for sendMessage when a
     * body is missing. It always posts code 104 with a text under "errorMessage", so one handler
     * case can show every such error.
     */
    public static void sendErrorMessage(Throwable error, int statusCode, Handler uiHandler) {

        // String.valueOf turns a null exception message into "null" instead of throwing.
        Logger.error(statusCode + "      error      " + String.valueOf(error.getMessage()));
        String errorMessage = "加载数据失败，请重试";
        // A statusCode of 0 selects the text asking the user to check the network; any other code,
        // e.g. 500, keeps the generic load-failed, please-retry text. sendMessage always passes 0,
        // so a missing body always shows the network text.
        if (statusCode == 0) {
            errorMessage = "网络异常,请检查网络";
        }
        Message msg = new Message();
        msg.what = 104;
        Bundle bundle = new Bundle();
        bundle.putString("errorMessage", errorMessage);
        msg.setData(bundle);
        uiHandler.sendMessage(msg);
    }
    /**
     * Shared poster for the later methods: key serves as both the log tag and the Bundle key, and
     * handleType becomes msg.what.
     */
    private static void sendMessage(Handler uiHandler, byte[] responseBody,String key,int  handleType){
        // With no response body, such as when no connection was made, the shared 104 is posted
        // instead, so the handler still hears back for that request.
        if(responseBody!=null){
            String content = new String(responseBody);
            Logger.info(key + "   :" + content);
            Message msg = new Message();
            msg.what = handleType;
            Bundle bundle = new Bundle();
            // The handler reads the body under the calling method's name, e.g. "getUserPlan" with
            // what 304, so the key and the code must match what the handler expects.
            bundle.putString(key,content);
            msg.setData(bundle);
            uiHandler.sendMessage(msg);
        }else{
            // The Throwable built from key only feeds the log line in sendErrorMessage, which tags
            // that line with the request's name.
            sendErrorMessage(new Throwable(key), 0, uiHandler);
        }

    }
}
