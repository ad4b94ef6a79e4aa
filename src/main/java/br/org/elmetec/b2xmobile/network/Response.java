package br.org.elmetec.b2xmobile.network;

/**
 * Body of every web service answer, e.g. {"meta":{"code":200},"result":...}. Gson fills it, so the
 * field names are the JSON names.
 * 
 * @param <T> type of the result.
 */
public class Response<T> {

	private Metadata meta;
	private T result;

	/**
	 * @return the metadata, or null when the answer has none.
	 */
	public Metadata getMeta() {
		return meta;
	}

	/**
	 * @return the result, or null when the answer has none.
	 */
	public T getResult() {
		return result;
	}

}
