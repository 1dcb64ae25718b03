/*
 * Runs the REST endpoints under /users for signing in and out, re-login from a remember-me cookie,
 * a password reminder mail gated by an image challenge, admin-only user management and per-session
 * favorites. Most handlers check form input here and hand storage and session bookkeeping to
 * static UserRoleFactory calls, turning results into Response objects through SmapperResponseUtil.
 * Sign-in binds a server session id to a user through UserRoleFactory.login and returns it as a
 * session cookie, optionally with a remember-me cookie that /remeberme later matches against all
 * users before calling doLogin. The password reminder needs a prior call to /pwd/getChallenge,
 * which records the image text under a session id that forgetPassword checks. Endpoints marked
 * with UserRoleIsAdminResourceFilter have that filter run before the method body.
 */
package com.tibco.solution.webui.resource;

import com.sun.jersey.api.core.HttpContext;
import com.sun.jersey.spi.container.ResourceFilters;
import com.tibco.bw.palette.smartmapper.common.xref.XRefException;
import com.tibco.solution.webui.favorite.cache.UserFavoriteCacheInfo;
import com.tibco.solution.webui.filter.UserRoleIsAdminResourceFilter;
import com.tibco.solution.webui.i18n.XRefBuiI18nUtil;
import com.tibco.solution.webui.jpg.JpgBean;
import com.tibco.solution.webui.jpg.JpgGenerator;
import com.tibco.solution.webui.jsonbean.StatusBeanErrorJson;
import com.tibco.solution.webui.jsonbean.StatusBeanErrorJson_Encrypt;
import com.tibco.solution.webui.jsonbean.UserCreateStatus;
import com.tibco.solution.webui.jsonbean.UserFavoriteListJsonBeanAdapter;
import com.tibco.solution.webui.jsonbean.UserInfoBasicOneWithStatus;
import com.tibco.solution.webui.jsonbean.UserInfoBasicWithStatus;
import com.tibco.solution.webui.jsonbean.UserLoginSessionStatus;
import com.tibco.solution.webui.mail.MailSender;
import com.tibco.solution.webui.resource.util.PartRelContext;
import com.tibco.solution.webui.schemacontainer.DataSourceCenter;
import com.tibco.solution.webui.userrole.UserRoleFactory;
import com.tibco.solution.webui.userrole.UserRolePermissionFactory;
import com.tibco.solution.webui.userrole.info.UserInfo;
import com.tibco.solution.webui.util.EncryptUtil;
import com.tibco.solution.webui.util.RSAUtils;
import com.tibco.solution.webui.util.SmapperConstants;
import com.tibco.solution.webui.util.SmapperCookieUtil;
import com.tibco.solution.webui.util.SmapperResponseUtil;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
import javax.ws.rs.CookieParam;
import javax.ws.rs.DELETE;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;

/**
 * REST resource for users: login/logout, remember-me, password reset, user administration and the user's favorites.
 */
@Path("/users")
@Api(value = "/users")
public class UserResource {

  static Pattern emailP = Pattern.compile("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$");

  /**
   * Requires a leading ASCII letter followed by 2 to 15 word characters, so 3 to 16 characters in
   * total. validateUsername also caps the length at 15.
   */
  static Pattern usernamep = Pattern.compile("^[A-Za-z]\\w{2,15}$");

  private Logger _logger = Logger.getLogger(UserResource.class.getName());

  /**
   * Null is rejected before the regex runs, so a user without a stored email fails the check
   * instead of throwing.
   */
  private boolean chechemail(String email) {
    return email != null && emailP.matcher(email).find();
  }

  @POST
  @Path("/login")
  @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
  @ApiOperation(value = "Login in",
      notes = "Used to login in the server.<br/>If rememberme=true, the server will write the rememberme cookie to the browser and<br/> user don't need to input username and password and login in the system using the last username and password next times automatically.")
  public Response login(@Context HttpServletRequest request, @Context HttpServletResponse response,
      @ApiParam(value = "user name", required = true) @FormParam("user_name") String user_name,
      @ApiParam(value = "password", required = true) @FormParam("password") String password,
      @ApiParam(value = "true|false. true only when want to remember username and password.",
          defaultValue = "false") @FormParam("remeberme") String remeberme,
      @FormParam("autologin") boolean autologin) {
    // The autologin form value is not passed on. This endpoint always hands false to doLogin, so
    // the password is always compared.
    return doLogin(request, response, user_name, password, remeberme, false);
  }

  /**
   * Shared by login and remeberme. autologin=true skips the password comparison. Success and
   * failure both come back as HTTP 200, and success is the only case whose entity is a
   * UserLoginSessionStatus, which remeberme checks with instanceof.
   */
  private Response doLogin(HttpServletRequest request, HttpServletResponse response, String user_name,
      String password, String remeberme, boolean autologin) {

    _logger.info("[USER LOGIN INFORMATION]: [user:" + user_name + "] login from ip:" + request.getRemoteHost());

    // The name is lowercased before lookup, and createUser stores names lowercased, so "Admin" and
    // "admin" reach the same account.
    String mixUserName = user_name;
    if (mixUserName != null && !"".equals(mixUserName)) {
      user_name = mixUserName.toLowerCase();
    }
    else {
      // A null or empty name gets the same response as an unknown one.
      _logger.info("[USER LOGIN INFORMATION]: [user:" + user_name + "] login fail because "
          + XRefBuiI18nUtil.format("Username_not_found", user_name));
      return SmapperResponseUtil.getErrorResponseUserNameIsNull(user_name);
    }

    UserInfo userInfo = UserRoleFactory.lookupUserInfoByName(user_name);
    if (userInfo == null) {
      _logger.info("[USER LOGIN INFORMATION]: [user:" + user_name + "] login fail because "
          + XRefBuiI18nUtil.format("Username_not_found", user_name));
      return SmapperResponseUtil.getErrorResponseUserNameIsNull(user_name);
    }

    // The submitted password is decrypted with RSAUtils.decryptStringByJs before it is compared. A
    // null value is left as null.
    if (password != null) {
      password = RSAUtils.decryptStringByJs(password);
    }

    // Stored passwords are EncryptUtil.encode of the plain text, so the check compares two
    // encodings rather than decoding the stored one.
    if (!autologin && !userInfo.getPassword().equals(com.tibco.solution.webui.util.EncryptUtil.encode(password))) {
      _logger.info("[USER LOGIN INFORMATION]: [user:" + user_name + "] login fail because "
          + XRefBuiI18nUtil.format("Username_password_is_invalid"));
      return SmapperResponseUtil.getErrorResponseUserIsNull(user_name);
    }

    // getSession(true) creates a session when none exists. In the develop environment its id is
    // swapped for SmapperConstants.DEFAULT_SESSIONID, so every login there shares one fixed id.
    String sessionId = request.getSession(true).getId();
    if (DataSourceCenter.getInstance().isDevelopEnv()) {
      sessionId = SmapperConstants.DEFAULT_SESSIONID;
    }
    // login registers the session id against the user. Only a true result writes cookies.
    boolean login = UserRoleFactory.login(sessionId, userInfo);
    if (login) {
      // add session cookie
      Cookie createSessionCookie = SmapperCookieUtil.createSessionCookie(sessionId, request.getServerName());
      response.addCookie(createSessionCookie);
      // add remember cookie if necessary
      if ("true".equals(remeberme)) {
        String userName2 = userInfo.getUser_name();
        String encode = EncryptUtil.encode(userName2);
        String encode2 = EncryptUtil.encode(userInfo.getPassword());
        // The cookie value is encode(user name) + "." + encode(stored password). The stored
        // password is already encoded, so the second part is encoded twice. remeberme splits on
        // '.' and requires exactly two parts, then rebuilds both parts the same way from each
        // stored user.
        String subValue = encode + "." + encode2;
        Cookie createRememberCookie = SmapperCookieUtil.createRememberCookie(subValue, request.getServerName());
        response.addCookie(createRememberCookie);
      }
      _logger.info("[USER LOGIN INFORMATION]: [user:" + user_name + "] login successfully.");
      // The entity carries the session id the client uses as the sessionid parameter on later
      // calls.
      return Response.ok(new UserLoginSessionStatus(sessionId)).build();
    }
    else {
      _logger.info("[USER LOGIN INFORMATION]: [user:" + user_name + "] login fail.");
      // A failure is still sent as HTTP 200. The error is carried by the status bean's "500" code.
      return Response.ok(new StatusBeanErrorJson("500", XRefBuiI18nUtil.format("Login_Fail"))).build();
    }

  }

  @POST
  @Path("/logout")
  @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
  @ApiOperation(value = "Logout", notes = "Used to logout the server.")
  public Response logout(@Context HttpServletRequest request, @Context HttpServletResponse response,
      @Context HttpContext headers, @ApiParam(value = "sessionid",
          required = true) @FormParam("sessionid") String sessionId) {

    // The cookie map comes from the request headers, so it still lists the remember-me cookie
    // after the session is invalidated.
    MultivaluedMap<String, String> cookiesMap = headers.getRequest().getCookieNameValueMap();
    // invalidate the server session
    request.getSession().invalidate();

    // UserRoleFactory.logout gets both the query parameters and the form sessionid. getSession()
    // without an argument creates a session if none exists, so the invalidate call above always
    // has a session to act on.
    MultivaluedMap<String, String> queryParameters = headers.getRequest().getQueryParameters();
    UserRoleFactory.logout(queryParameters, sessionId);

    // clear the client cookies when the remember cookie is present
    if (cookiesMap.containsKey("remeberme")) {
      // Both cookies are cleared only when a remember-me cookie came with the request. Otherwise
      // the browser keeps its session cookie and only the server side is ended.
      Cookie createRememberCookie = SmapperCookieUtil.clearRememberCookie("", request.getServerName());
      response.addCookie(createRememberCookie);
      Cookie createSessionCookie = SmapperCookieUtil.clearSessionCookie("", request.getServerName());
      response.addCookie(createSessionCookie);
    }

    // The success response is returned whether or not the session id was logged in.
    return com.tibco.solution.webui.util.SmapperResponseUtil.getSuccessResponse();
  }

  @POST
  @Path("/remeberme")
  @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
  @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
  @ApiOperation(value = "Remeberme User Name and Password In Browser",
      notes = "Used to remeberme user name and password in browser.<br/><b>Note: we should use User Logout api to clear the remeberme status.</b>")
  public Response remeberme(@Context HttpServletRequest request, @Context HttpServletResponse response,
      @Context UriInfo uriInfo, @ApiParam(
          value = "remeber me cookie value. eg: 10TUiqbj2/A=.GmdZgkluWJC9e5zsLjfM3qyzRnp3EfvIX6w4MSy88oM=",
          required = true) @CookieParam("remeberme") String remeberme, @Context HttpContext headers) {
    // Both conditions must hold: the header map must contain the cookie, and the injected value
    // must be non-empty.
    MultivaluedMap<String, String> cookiesMap = headers.getRequest().getCookieNameValueMap();

    if (cookiesMap.containsKey("remeberme") && remeberme != null && !"".equals(remeberme)) {
      // The dot is escaped because split takes a regex. "A.B" gives two parts, while "A" or
      // "A.B.C" fails the length check.
      String[] userInfos = remeberme.split("\\.");
      if (userInfos.length != 2) {
        return Response.ok(new StatusBeanErrorJson_Encrypt("500", "fail")).build();
      }

      UserInfo user = null;
      // All users are scanned in turn. The first part must equal the stored encoded user name, and
      // the second must equal the stored password encoded again, as login wrote it. The first
      // match ends the loop.
      Collection<UserInfo> allUserCollection = UserRoleFactory.lookupAllUser();
      for (Iterator<UserInfo> iterator = allUserCollection.iterator(); iterator.hasNext();) {
        UserInfo candidate = iterator.next();
        if (userInfos[0].equals(candidate.getEncode_username()) && userInfos[1].equals(EncryptUtil.encode(candidate.getPassword()))) {
          user = candidate;
          break;
        }
      }
      // only a user matching the cookie is logged in from it
      Response loginResponse = user == null ? null : doLogin(request, response, user.getUser_name(), user.getPassword(), "true", true);

      // doLogin returns 200 on both outcomes, so success is detected by the entity type. The
      // stored password passed in is never compared, because autologin is true.
      if (loginResponse != null && loginResponse.getEntity() instanceof UserLoginSessionStatus) {
        _logger.info("[USER LOGIN INFORMATION]: [user:" + user.getUser_name()
            + "] login successfully depending on remeberme cookie");
        return loginResponse;
      }
      else {

        // validate whether user login in the same browser and same ip,if pass,
        // can login in
        String origin = request.getHeader("origin");
        String referer = request.getHeader("referer");
        if ((origin + "/index.html").equals(referer)) {
          // we can get current login session
          String sessionId = cookiesMap.getFirst("JSESSIONID");
          // A session already bound to a user is re-registered through login, with no password or
          // cookie match.
          UserInfo userInfo = UserRoleFactory.getUserInfo(sessionId);
          if (userInfo != null) {
            UserRoleFactory.login(sessionId, userInfo);
            _logger.info("[USER LOGIN INFORMATION]: [user:" + userInfo.getUser_name()
                + "] login successfully depending on valid session in same browser.");
            return Response.ok(new UserLoginSessionStatus(sessionId)).build();
          }
        }
        // The cookie was present but neither path gave a login.
        return Response.ok(new StatusBeanErrorJson_Encrypt("500", XRefBuiI18nUtil.format("Login_Fail"))).build();
      }

    }
    // Reached when the cookie is missing or empty. A cookie without exactly two parts returns the
    // same "fail" bean earlier.
    return Response.ok(new StatusBeanErrorJson_Encrypt("500", "fail")).build();
  }

  @POST
  @Path("/forgetpwd")
  @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
  @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
  @ApiOperation(value = "Forget Password",
      notes = "Used to send forget password email.<br/><b>This api can't try.</b>")
  public Response forgetPassword(@ApiParam(value = "user name", required = true) @FormParam("user_name") String user_name,
      @ApiParam(value = "validation image character, case-insensitive.", required = true) @FormParam("validate") String validate,
      @ApiParam(
          value = "validation sessionid, <b>the session id comes from get validation image api.</b>",
          required = true) @CookieParam("JSESSIONID_fp") String cookieFp, @Context HttpContext headers) {
    // The outer catch turns any unexpected exception into an error response. The inner catch only
    // covers mail sending.
    try {
      // The name is looked up as given, without the lowercasing doLogin applies.
      UserInfo userInfo = UserRoleFactory.lookupUserInfoByName(user_name);
      if (userInfo == null) {
        return SmapperResponseUtil.getErrorResponseUserNameIsNull(user_name);
      }
      // The typed text is checked against the value getChallenge recorded for the session id in
      // the JSESSIONID_fp cookie. User existence is checked first, so an unknown name fails before
      // the challenge is evaluated.
      if (validate == null || !UserRoleFactory.matchJpgRandom(cookieFp, validate)) {
        return SmapperResponseUtil.getErrorResponse("404", XRefBuiI18nUtil.format("Verify_code_error"));
      }
      String email = userInfo.getEmail();
      // The stored email must pass the same pattern used when creating users.
      if (!chechemail(email)) {
        return SmapperResponseUtil.getErrorResponseEmailInvalid(email);
      }
      // Mail is attempted only when a sender is configured and enabled. Otherwise the
      // Mail_server_not_started error is returned.
      MailSender mailSender = DataSourceCenter.getInstance().getMailSender();
      if (mailSender != null && mailSender.isEnabled()) {
        try {
          // EncryptUtil.decode reverses the stored encoding, and the decoded password is handed to
          // sendMessage with the address and user name.
          String decode = EncryptUtil.decode(userInfo.getPassword());
          mailSender.sendMessage(email, user_name, decode);
        } catch (Exception e) {
          SmapperResponseUtil.println(e);
          // The error text includes the user name, the address and the exception message.
          return SmapperResponseUtil.getErrorResponse("404", XRefBuiI18nUtil.format("Mail_send_fail", user_name, email, e.getMessage()));
        }
        return com.tibco.solution.webui.util.SmapperResponseUtil.getSuccessResponse();
      }
      else {
        return SmapperResponseUtil.getErrorResponse("404", XRefBuiI18nUtil.format("Mail_server_not_started"));
      }
    } catch (Exception e) {
      SmapperResponseUtil.println(e);
      return SmapperResponseUtil.getErrorResponse(e);
    }

  }

  @GET
  @Path("/pwd/getChallenge")
  @Produces("application/octet-stream")
  @ApiOperation(value = "Get Validation Image",
      notes = "get validation image and write forget password cookie to browser.")
  public void getChallenge(@Context HttpServletRequest request, @Context HttpServletResponse response,
      @Context UriInfo uri) {
    // The image is written straight to the servlet stream and there is no Response. Exceptions are
    // only printed, so the client receives whatever was written before the failure.
    try {
      JpgGenerator generator = new JpgGenerator();
      JpgBean bean = generator.generate();
      // Return a jpeg
      response.setHeader("Pragma", "No-cache");
      // With these headers and Expires set to 0, browsers fetch a new image each time instead of
      // showing an old one whose text no longer matches.
      response.setHeader("Cache-Control", "no-cache");
      response.setDateHeader("Expires", 0);
      response.setContentType("image/jpeg");
      // The session id keys the recorded text and is put into the forget-password cookie, which
      // forgetPassword sends back to matchJpgRandom.
      String sessionId = request.getSession(true).getId();
      Cookie createForgetPasswordCookie = SmapperCookieUtil.createForgetPasswordCookie(sessionId,
          request.getServerName());
      response.addCookie(createForgetPasswordCookie);
      // In the develop environment with junit=true, the text is recorded under the fixed default
      // id with a fixed string. The cookie above was already built with the real session id.
      if (DataSourceCenter.getInstance().isDevelopEnv()) {
        String value = uri.getQueryParameters().getFirst("junit");
        if ("true".equals(value)) {
          sessionId = SmapperConstants.DEFAULT_SESSIONID;
          UserRoleFactory.logJpgRandom(sessionId, "12345678");
        }
        else {
          UserRoleFactory.logJpgRandom(sessionId, bean.getString());
        }
      }
      else {
        UserRoleFactory.logJpgRandom(sessionId, bean.getString());
      }
      // Headers and the cookie are set before the body is written, since servlet output commits
      // the response headers.
      ServletOutputStream out = response.getOutputStream();
      ImageIO.write(bean.getImage(), "JPEG", out);
    } catch (Exception e) {
      SmapperResponseUtil.println(e);
    }
  }

  /**
   * Returns null for empty input, so callers test with isNull. Single and double quotes are
   * removed rather than rejected: "o'neil" becomes "oneil".
   */
  private String filterChar(String value) {
    if (value == null || "".equals(value)) {
      return null;
    }
    return value.replace("'", "").replace("\"", "");
  }

  private boolean isNull(String str) {
    if (str == null || "".equals(str)) {
      return true;
    }
    return false;
  }

  /**
   * The explicit length check and the pattern together allow 3 to 15 characters: "ab" fails the
   * pattern, "abc" passes, and 16 characters fail the length check.
   */
  private boolean validateUsername(String value) {
    if (value == null || "".equals(value)) {
      return false;
    }
    if (value.length() < 2 || value.length() > 15) {
      return false;
    }
    return usernamep.matcher(value).find();
  }

  /**
   * Sorts each character as a digit, upper-case ASCII, lower-case ASCII or other, and returns true
   * once two different classes have been seen. "abcdefg1" becomes true at '1', "abcdefgh" stays
   * false, and an empty string is false. Callers check for null first, because toCharArray needs a
   * string.
   */
  private boolean validatePassword(String password) {
    int[] result = new int[4];
    char[] chars = password.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      char c = chars[i];
      if (c >= '0' && c <= '9') {
        result[0] = 1;
      }
      else if (c >= 'A' && c <= 'Z') {
        result[1] = 1;
      }
      else if (c >= 'a' && c <= 'z') {
        result[2] = 1;
      }
      else {
        result[3] = 1;
      }
      int sum = 0;
      for (int c1 : result) {
        sum += c1;
      }
      if (sum >= 2) {
        return true;
      }
    }

    return false;
  }

  /**
   * Bounds are inclusive and counted in chars: 8 and 16 pass, 7 and 17 fail.
   */
  private boolean validatePasswordLength(String password) {
    if (password.length() < 8 || password.length() > 16) {
      return false;
    }
    return true;
  }

  @POST
  @Path("")
  @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
  @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
  @ResourceFilters(value = UserRoleIsAdminResourceFilter.class)
  @ApiOperation(value = "Create One New User", notes = "Used to create one new user.")
  public Response createUser(@ApiParam(value = "uniqe user name", required = true) @FormParam("user_name") String user_name,
      @ApiParam(value = "role id", allowableValues = "commonuser",
          required = true) @FormParam("role_id") String role_id,
      @ApiParam(value = "email", required = true) @FormParam("email") String email,
      @ApiParam(value = "password", required = true) @FormParam("password") String password,
      @ApiParam(value = "first name") @FormParam("first_name") String first_name,
      @ApiParam(value = "last name") @FormParam("last_name") String last_name, @ApiParam(
          value = "sessionid",
          required = true) @FormParam("sessionid") String sessionid) {

    // Quotes are removed before validation, so "ab'c" becomes "abc" and passes.
    user_name = filterChar(user_name);

    // isNull after filterChar covers a missing name, an empty one and one that held only quotes.
    if (isNull(user_name))
      return SmapperResponseUtil.getErrorResponse("404", XRefBuiI18nUtil.format("Username_is_required"));
    if (!validateUsername(user_name)) {
      return SmapperResponseUtil.getErrorResponse("400", XRefBuiI18nUtil.format("Username_validation"));
    }

    // The name is lowercased after the pattern check, so the stored name matches doLogin's
    // lowercased lookup.
    user_name = user_name.toLowerCase();

    // check password
    if (isNull(password) || password.trim().length() == 0) {
      // The password is used as received, without the RSA decryption doLogin applies. The checks
      // run in order: present and not blank, then 8 to 16 characters, then at least two character
      // classes.
      return SmapperResponseUtil.getErrorResponse("404", XRefBuiI18nUtil.format("Password_is_required"));
    }
    else if (!validatePasswordLength(password)) {
      return SmapperResponseUtil.getErrorResponse("404", XRefBuiI18nUtil.format("Password_length_validation"));
    }
    else if (!validatePassword(password)) {
      return SmapperResponseUtil.getErrorResponse("404", XRefBuiI18nUtil.format("Password_validation"));
    }

    // Empty first or last names become null through filterChar.
    email = filterChar(email);
    first_name = filterChar(first_name);
    last_name = filterChar(last_name);

    // check email
    if (!chechemail(email)) {
      return SmapperResponseUtil.getErrorResponseEmailInvalid(email);
    }
    // check user is exists?
    if (UserRoleFactory.lookupUserInfoByName(user_name) != null) {
      // The duplicate check uses the lowercased name, so "Tom" is refused if "tom" exists.
      return SmapperResponseUtil.getErrorResponse("400", XRefBuiI18nUtil.format("User_exists", user_name));
    }
    try {
      UserInfo userInfo = new UserInfo();
      userInfo.setUser_name(user_name);
      // The encoded name is what remeberme compares with the first cookie part, and the encoded
      // password is what doLogin compares.
      userInfo.setEncode_username(EncryptUtil.encode(user_name));
      userInfo.setPassword(EncryptUtil.encode(password));
      userInfo.setRole_id(role_id);
      userInfo.setEmail(email);
      userInfo.setFirst_name(first_name);
      userInfo.setLast_name(last_name);
      UserRoleFactory.createUserInfo(userInfo);
      return Response.ok(new UserCreateStatus(userInfo.getUser_name())).build();
    } catch (Exception e) {
      SmapperResponseUtil.println(e);
      return SmapperResponseUtil.getErrorResponse(e);
    }
  }

  @GET
  @Path("")
  @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
  @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
  @ResourceFilters(value = UserRoleIsAdminResourceFilter.class)
  @ApiOperation(value = "Get All Users", notes = "Used to get all user information.")
  public Response getAllUsers(@ApiParam(value = "sessionid",
      required = true) @QueryParam("sessionid") String sessionId) {
    Collection<UserInfo> allUserCollection = UserRoleFactory.lookupAllUser();
    // Only a null collection is an error. An empty one returns a success with an empty array.
    if (allUserCollection == null) {
      return SmapperResponseUtil.getErrorResponse("400", XRefBuiI18nUtil.format("No_user"));
    }
    return Response.ok(new UserInfoBasicWithStatus(allUserCollection.toArray(new UserInfo[0]))).build();
  }

  @GET
  @Path("/{user_id}")
  @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
  @ResourceFilters(value = UserRoleIsAdminResourceFilter.class)
  @ApiOperation(value = "Get One User",
      notes = "Used to get one user information by unique user id.")
  public Response getOneUser(@ApiParam(value = "user unique id equals to user name",
      required = true) @PathParam("user_id") String user_id, @ApiParam(value = "sessionid",
      required = true) @QueryParam("sessionid") String sessionId) {
    // Looks up by id with lookupUserInfo, not by name as login and createUser do.
    UserInfo userInfo = UserRoleFactory.lookupUserInfo(user_id);
    if (userInfo == null) {
      return SmapperResponseUtil.getErrorResponseUserIsNullByUserId(user_id);
    }

    return Response.ok(new UserInfoBasicOneWithStatus(userInfo)).build();
  }

  @PUT
  @Path("/{user_id}")
  @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
  @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
  @ResourceFilters(value = UserRoleIsAdminResourceFilter.class)
  @ApiOperation(value = "Update One User Including Modify Password",
      notes = "Used to update one user information.<br/>password is required when modify user's password.")
  public Response updateOneUser(@ApiParam(value = "user id or user name",
      required = true) @PathParam("user_id") String user_id, @ApiParam(value = "role id",
      allowableValues = "commonuser",
      required = true) @FormParam("role_id") String role_id,
      @ApiParam(value = "email", required = true) @FormParam("email") String email,
      @ApiParam(value = "password") @FormParam("password") String password,
      @ApiParam(value = "first name") @FormParam("first_name") String first_name,
      @ApiParam(value = "last name") @FormParam("last_name") String last_name, @ApiParam(
          value = "sessionid",
          required = true) @FormParam("sessionid") String sessionid) {
    try {
      // The email is checked first and not passed through filterChar, unlike in createUser.
      if (!chechemail(email)) {
        return SmapperResponseUtil.getErrorResponseEmailInvalid(email);
      }

      UserInfo userInfo = UserRoleFactory.lookupUserInfo(user_id);
      if (userInfo == null) {
        return SmapperResponseUtil.getErrorResponseUserIsNullByUserId(user_id);
      }

      // The path value is also looked up as a name. If that finds a user whose stored name is not
      // exactly user_id, the update is refused.
      UserInfo userInfo1 = UserRoleFactory.lookupUserInfoByName(user_id);
      if (userInfo1 != null && !userInfo1.getUser_name().equals(user_id)) {
        return SmapperResponseUtil.getErrorResponseUserIsNull(user_id);
      }

      // These setters run before the password checks. An early return below skips updateUserInfo
      // but does not reset these fields on this object.
      userInfo.setRole_id(role_id);
      userInfo.setEmail(email);
      userInfo.setFirst_name(first_name);
      userInfo.setLast_name(last_name);

      // A null or empty password leaves the stored one unchanged.
      if (password == null || "".equals(password)) {
        // don't modify password
      }
      else {
        // modify password
        if (isNull(password) || password.trim().length() == 0) {
          // Same three checks and the same order as createUser.
          return SmapperResponseUtil.getErrorResponse("404", XRefBuiI18nUtil.format("Password_is_required"));
        }
        else if (!validatePasswordLength(password)) {
          return SmapperResponseUtil.getErrorResponse("404", XRefBuiI18nUtil.format("Password_length_validation"));
        }
        else if (!validatePassword(password)) {
          return SmapperResponseUtil.getErrorResponse("404", XRefBuiI18nUtil.format("Password_validation"));
        }
        // Encodings are compared to detect reuse of the current password, which relies on encode
        // returning the same output for the same input, as doLogin's check also does.
        String encode = EncryptUtil.encode(password);
        if (encode.equals(userInfo.getPassword())) {
          return SmapperResponseUtil.getErrorResponse("400", XRefBuiI18nUtil.format("Two_password_cannot_same"));
        }
        userInfo.setPassword(encode);
      }
      UserRoleFactory.updateUserInfo(userInfo);
      return com.tibco.solution.webui.util.SmapperResponseUtil.getSuccessResponse();
    } catch (Exception e) {
      SmapperResponseUtil.println(e);
      return SmapperResponseUtil.getErrorResponse(e);
    }
  }

  @DELETE
  @Path("")
  @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
  @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
  @ResourceFilters(value = UserRoleIsAdminResourceFilter.class)
  @ApiOperation(value = "Delete Users", notes = "Used to delete users.")
  public Response deleteUser(@ApiParam(value = "deleted user id json String.<br/>eg:[{'id':'jim'},{'id':'tom'}]",
      required = true) @QueryParam("user_id") String user_ids, @ApiParam(value = "sessionid",
      required = true) @QueryParam("sessionid") String sessionid) {
    try {
      // Malformed JSON throws here and is reported by the catch below.
      JSONArray jsonArray = new JSONArray(user_ids);
      List<UserInfo> userInfos = new ArrayList<UserInfo>();
      for (int i = 0; i < jsonArray.length(); i++) {
        JSONObject jsonObject = jsonArray.optJSONObject(i);
        // optString returns an empty string when "id" is absent, and that lookup then fails as not
        // found.
        String userId = jsonObject.optString("id");
        UserInfo lookupUserInfo = UserRoleFactory.lookupUserInfo(userId);
        // Every id is resolved before anything is deleted, so one unknown id stops the whole
        // request with no deletions.
        if (lookupUserInfo == null) {
          return SmapperResponseUtil.getErrorResponse("404", XRefBuiI18nUtil.format("Username_not_found", userId));
        }
        userInfos.add(lookupUserInfo);
      }
      UserRoleFactory.deleteUserInfos(userInfos);
      return SmapperResponseUtil.getSuccessResponse();
    } catch (Exception e) {
      SmapperResponseUtil.println(e);
      return SmapperResponseUtil.getErrorResponse(e);
    }

  }

  // user favorite setting
  @POST
  @Path("/fav/settings")
  @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
  @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
  @ApiOperation(value = "Set User favorite Relationship Or Entity",
      notes = "Used to set user's favorite relationship or entity.")
  public Response setUserFavorites(@ApiParam(
      value = "favorites relationship or entity json String.<br/>eg:[{'app_name':'Siebel','favorite':'N','entities':[{'entity_name':'Siebel_SalesOrder','favorite':'Y'}]},{'relationship_name':'Item','favorite':'N'}]",
      required = true) @FormParam("settings") String settings, @ApiParam(value = "sessionid",
      required = true) @FormParam("sessionid") String sessionid) throws XRefException {
    try {

      // The user comes from UserRolePermissionFactory, not from the UserRoleFactory lookup used by
      // the favorites list.
      UserInfo userInfo = UserRolePermissionFactory.getUserInfo(sessionid);
      JSONArray jsonArray = new JSONArray(settings);
      Response response = UserFavoriteCacheInfo.getInstance().setFavorites(userInfo, jsonArray);
      // A non-null Response from setFavorites is returned as is. null means the settings were
      // stored.
      return response != null ? response : com.tibco.solution.webui.util.SmapperResponseUtil.getSuccessResponse();
    } catch (Exception e) {
      SmapperResponseUtil.println(e);
      return SmapperResponseUtil.getErrorResponse(e);
    }
  }

  @GET
  @Path("/fav/list")
  @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
  @ApiOperation(value = "Get User's Favorite List",
      notes = "Used to get user's favorite relationship or entity list.")
  public Response getUserFavoritesList(@ApiParam(value = "one page start index number.",
      defaultValue = "0",
      required = true) @QueryParam("offset") int offset, @ApiParam(value = "one page size.",
      defaultValue = "6",
      required = true) @QueryParam("pagesize") int pageSize, @ApiParam(value = "sessionid",
      required = true) @QueryParam("sessionid") String sessionid) {
    // An unknown or expired session id gets code "1000" before the cache is touched.
    UserInfo userInfo = UserRoleFactory.getUserInfo(sessionid);
    if (userInfo == null) {
      return SmapperResponseUtil.getErrorResponse("1000", XRefBuiI18nUtil.format("Session_timeout"));
    }
    try {
      // The page and the total count are read separately, so the client can page with offset and
      // pagesize against the full count.
      List favorites = UserFavoriteCacheInfo.getInstance().getOnePage(userInfo, offset, pageSize);
      int count = UserFavoriteCacheInfo.getInstance().getCount(userInfo);
      PartRelContext partRelContext = new PartRelContext(null, null, null);
      // These two context flags are passed with the favorites to UserFavoriteListJsonBeanAdapter,
      // which builds the response body.
      partRelContext.add("relationship_include_partlink", "true");
      partRelContext.add("includeKeyParts", "true");
      UserFavoriteListJsonBeanAdapter userFavoriteListJsonBeanAdapter = new UserFavoriteListJsonBeanAdapter(
          partRelContext, userInfo, favorites, count);

      return Response.ok(userFavoriteListJsonBeanAdapter).build();

    } catch (Exception e) {
      SmapperResponseUtil.println(e);
      return SmapperResponseUtil.getErrorResponse(e);
    }
  }
}
