/*
 * Receives the caller's tag for a request and the reply JSON text, or an error JSON when the
 * request fails.
 */
package kk.com.kkcomm;

public interface IKKCommListener {

	void onRequestFinished(Object tag, String json);
}
