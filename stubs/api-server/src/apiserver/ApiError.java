package apiserver;

/**
 * Stand-in for the app's backend API: a refused request. The router answers it as the AbsResponse
 * envelope {"code":code,"msg":message} with no data.
 */
public class ApiError extends RuntimeException {

    /** A field the request needs is missing or malformed. */
    public static final int BAD_REQUEST = 2000;
    /** register / bind: the phone belongs to an account already. */
    public static final int PHONE_TAKEN = 2002;
    /** login / password reset: no account has this phone. */
    public static final int PHONE_UNKNOWN = 2003;
    /** login: the password does not match. */
    public static final int WRONG_PASSWORD = 2004;
    /** register / bind / password reset: the verification code is wrong, used or expired. */
    public static final int WRONG_CODE = 2005;
    /** The name belongs to another account (the sign-up screens then ask for another name). */
    public static final int NAME_TAKEN = 2006;
    /** social bind: the social account is bound to another user. */
    public static final int SNS_TAKEN = 2007;
    /** The name is empty or longer than allowed (the sign-up screens then ask for another name). */
    public static final int NAME_INVALID = 2022;
    /** The thing asked for was deleted. */
    public static final int DELETED = 2043;
    /** The thing asked for does not exist (also an unknown path). */
    public static final int NOT_FOUND = 2044;
    /** Team invitation: the sender has not opened team mode (the app offers to open it, then resends). */
    public static final int TEAM_MODE_OFF = 2205;
    /** Team invitation: the invited user has not opened team mode. */
    public static final int TEAM_MODE_OFF_OTHER = 2206;
    /** Team invitation: the sender or the invited user is in a team already. */
    public static final int TEAM_TAKEN = 2207;
    /** /code: an image code is needed, or the one given is wrong. */
    public static final int IMAGE_CODE_NEEDED = 2060;
    /** The Authorization token is missing, unknown or expired. */
    public static final int TOKEN_INVALID = 4001;
    /** /tokens/{refreshToken}: the refresh token is unknown or used. */
    public static final int REFRESH_TOKEN_INVALID = 4002;

    public final int code;

    public ApiError(int code, String message) {
        super(message);
        this.code = code;
    }
}
