// Stand-in backend: an error answer (code 4001/4002/4004/4009/4010/4030 and a short message).
package stubs.server;

final class ApiError extends Exception {
	private static final long serialVersionUID = 1L;

	final int code;

	ApiError(int code, String message) {
		super(message, null, false, false);
		this.code = code;
	}

	static ApiError login() {
		return new ApiError(4001, "请先登录");
	}

	static ApiError bad(String param) {
		return new ApiError(4002, "参数错误：" + param);
	}

	static ApiError notFound(String what) {
		return new ApiError(4004, what + "不存在");
	}

	static ApiError conflict(String message) {
		return new ApiError(4009, message);
	}

	static ApiError forbidden(String message) {
		return new ApiError(4030, message);
	}
}
