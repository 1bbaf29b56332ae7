/*
 * Stand-in for Callback of the in.joye.urlconnection HTTP client library, which no registry
 * serves: only the two calls that clientstat's DefaultEventHandler implements.
 */
package in.joye.urlconnection.client;

/**
 * 请求结果回调
 * @param <T> 应答解析成的类型
 */
public interface Callback<T> {

    void success(T t, Response response);

    void failure(int statusCode, String errorMsg);
}
