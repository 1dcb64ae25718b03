/*
 * Serves the /permissions REST endpoints: reading the calling user's permissions on one
 * relationship or one entity, and admin-only export and import of the role permission XML file.
 * The two read endpoints look the item up in SmapperSchemaCache, turn the session id into a
 * UserInfo through UserRolePermissionFactory, query UserRolePermissionCache and wrap the results
 * in a PermissionJsonAdapter. Import runs in order: the file name is sanitised, the upload is
 * written to the upload folder, it is validated against the role permission XSD, and only then is
 * it passed to RolePermissionUtil.recycle. Failures are printed through SmapperResponseUtil and
 * returned as error responses rather than thrown.
 */
package com.tibco.solution.webui.resource;

import com.sun.jersey.core.header.FormDataContentDisposition;
import com.sun.jersey.multipart.FormDataParam;
import com.sun.jersey.spi.container.ResourceFilters;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Participant;
import com.tibco.bw.palette.smartmapper.common.xref.schema.Relationship;
import com.tibco.solution.webui.filter.ImportMethodCatchFilter;
import com.tibco.solution.webui.filter.UserFavoritesSortRequestFilter;
import com.tibco.solution.webui.filter.UserPermissionCheckResourceFilter;
import com.tibco.solution.webui.filter.UserRoleIsAdminResourceFilter;
import com.tibco.solution.webui.i18n.XRefBuiI18nUtil;
import com.tibco.solution.webui.jsonbean.PermissionJsonAdapter;
import com.tibco.solution.webui.permission.cache.RolePermissionUtil;
import com.tibco.solution.webui.permission.cache.UserRolePermissionCache;
import com.tibco.solution.webui.permission.info.AbstractMetadataInfo;
import com.tibco.solution.webui.schemacontainer.SmapperSchemaCache;
import com.tibco.solution.webui.userrole.UserRolePermissionFactory;
import com.tibco.solution.webui.userrole.info.UserInfo;
import com.tibco.solution.webui.util.SmapperResponseUtil;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.SAXParseException;

@Path("/permissions")
@Api(value = "/permissions")
public class PermissionResource {

	/**
	 * Path of the XSD that loadFile checks first; when no file exists there, the copy on the
	 * classpath is used instead.
	 */
	private static String FILENAME = "./config/role_permissions.xsd";
	/**
	 * Upload folder; the trailing slash matters because createUploadFile appends the file name to
	 * this string directly.
	 */
	private static String ROLE_PERMISSION_FOLDER = "./config/system/permissions_upload_folder/";
	
	/**
	 * Status code string passed to SmapperResponseUtil for every import failure that this class
	 * builds itself.
	 */
	private final static String IMPORT_ERROR_CODE = "404";

	@GET
	@Path("/relationship/{relationship_name}")
	@Produces({ MediaType.APPLICATION_JSON })
	@ResourceFilters({ UserPermissionCheckResourceFilter.class, UserFavoritesSortRequestFilter.class })
	@ApiOperation(value = "Get One Relationship Permission", notes = "Used to get one relationship permission.")
	public Response getRelationshipPermission(@ApiParam(value = "relationship name", required = true) @PathParam(value = "relationship_name") String relName,
			@ApiParam(value = "sessionid", required = true) @QueryParam(value = "sessionid") String sessionid) {
		// Jersey runs the resource filters listed above before this method; any exception from the
		// lookups is logged and turned into an error response.
		try {
			Relationship relship = SmapperSchemaCache.getSchema().getRelationshipByName(relName);
			if (null == relship) {
				return SmapperResponseUtil.getErrorResponseRelationshipIsNull(relName);
			}

			UserInfo userInfo = UserRolePermissionFactory.getUserInfo(sessionid);
			AbstractMetadataInfo relPermission = UserRolePermissionCache.getInstance().getPermissionInfos(userInfo, relship);
			List<Participant> participantList = new ArrayList<Participant>();
			// Only entries whose own relationship has the same name as the requested one are kept,
			// so the participant list holds just this relationship's participants.
			Collection<Relationship.ParticipantEntry> pes = relship.getParticipantEntries();
			for (Relationship.ParticipantEntry pe : pes) {
				if (pe.getRelationship().getName().equals(relship.getName())) {
					participantList.add(pe.getParticipant());
				}
			}
			// Permissions are fetched for the whole participant list in one call and sent together
			// with the relationship's own permission.
			List<AbstractMetadataInfo> participantPermission = UserRolePermissionCache.getInstance().getPermissionInfos(userInfo, participantList);
			return Response.ok(new PermissionJsonAdapter(relPermission, participantPermission)).build();
		} catch (Exception e) {
			SmapperResponseUtil.println(e);
			return SmapperResponseUtil.getErrorResponse(e);
		}
	}

	@GET
	@Path("/entity/{entity_name}")
	@Produces({ MediaType.APPLICATION_JSON })
	@ResourceFilters({ UserPermissionCheckResourceFilter.class, UserFavoritesSortRequestFilter.class })
	@ApiOperation(value = "Get One Entity Permission", notes = "Used to get one Entity permission.")
	public Response getEntityPermission(@ApiParam(value = "entity name", required = true) @PathParam(value = "entity_name") String entName,
			@ApiParam(value = "sessionid", required = true) @QueryParam(value = "sessionid") String sessionid) {
		try {
			Participant participant = SmapperSchemaCache.getSchema().getParticipantByName(entName);
			if (null == participant) {
				return SmapperResponseUtil.getErrorResponseParticipantIsNull(entName);
			}
			UserInfo userInfo = UserRolePermissionFactory.getUserInfo(sessionid);
			AbstractMetadataInfo entPermission = UserRolePermissionCache.getInstance().getPermissionInfos(userInfo, participant);
			// Entities have no relationship permission, so null goes in the adapter's relationship
			// slot.
			return Response.ok(new PermissionJsonAdapter(null, entPermission)).build();
		} catch (Exception e) {
			SmapperResponseUtil.println(e);
			return SmapperResponseUtil.getErrorResponse(e);
		}
	}

	@GET
	@Path("/exp")
	@Produces({ MediaType.APPLICATION_JSON })
	@ResourceFilters({ UserRoleIsAdminResourceFilter.class })
	@ApiOperation(value = "Export Role Permission Xml File", notes = "Used to export role permission xml file.")
	public void exportXml(@Context HttpServletResponse response, @ApiParam(value = "sessionid", required = true) @QueryParam(value = "sessionid") String sessionid) throws IOException {
		// The writer is taken before the file is opened, and the headers are set only after it
		// opens, so a missing file leaves a response with no attachment headers and the error is
		// only logged.
		PrintWriter responsePrint = response.getWriter();
		BufferedReader br = null;
		try {
			File file = new File("./config/system/role_permissions.xml");
			br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
			response.setHeader("Content-Disposition", "attachment;filename=role_permissions.xml");
			response.setContentType("application/octet-stream");
			String line = null;
			// Copies line by line; println ends each line with the platform line separator,
			// whatever the file used.
			while ((line = br.readLine()) != null) {
				responsePrint.println(line);
			}
			responsePrint.flush();
			br.close();
			br = null;
		} catch (Exception e) {
			SmapperResponseUtil.println(e);
		}
	}

	@POST
	@Path("/imp")
	@Consumes({ MediaType.MULTIPART_FORM_DATA, MediaType.APPLICATION_FORM_URLENCODED })
	@ResourceFilters({ UserRoleIsAdminResourceFilter.class, ImportMethodCatchFilter.class })
	public Response importResource(@FormDataParam("file") InputStream uploadedInputStream, @FormDataParam("file") FormDataContentDisposition fileDetail,
			@ApiParam(value = "sessionid", required = true) @QueryParam(value = "sessionid") String sessionid) {
		try {
			// A null file name makes filterStr throw, which the catch below turns into an error
			// response.
			String fileName = filterStr(fileDetail.getFileName());
			// The check runs on the sanitised name; since filterStr keeps only the last dot, a
			// name with no dot has every character replaced and fails here with Only_xml.
			if (fileName != null && fileName.endsWith(".xml")) {
				UserInfo userInfo = UserRolePermissionFactory.getUserInfo(sessionid);
				return do_importPermissionFile(uploadedInputStream, fileName, userInfo);
			} else {
				return SmapperResponseUtil.getErrorResponse(IMPORT_ERROR_CODE, XRefBuiI18nUtil.format("Only_xml"));
			}
		} catch (Exception e) {
			SmapperResponseUtil.println(e);
			return SmapperResponseUtil.getErrorResponse(e);
		}
	}

	/**
	 * Replaces every character that is not an ASCII letter or digit with '0', except the last dot.
	 * Example: "my perms.v2.xml" has its last dot at index 11, giving "my0perms0v2.xml".
	 */
	private String filterStr(String fileName) {
		int extIndex = fileName.lastIndexOf(".");
		StringBuilder sb = new StringBuilder(fileName);
		for (int i = 0; i < sb.length(); i++) {
			if (i != extIndex) {
				char c = sb.charAt(i);
				if ((c < '0' || c > '9') && (c < 'A' || c > 'Z') && (c < 'a' || c > 'z'))
					sb.setCharAt(i, '0');
			}
		}
		return sb.toString();
	}

	/**
	 * Works in three stages, each returning early on failure: copy the upload to disk, validate
	 * the stored copy against the XSD, then hand it to RolePermissionUtil.recycle. A failure while
	 * copying propagates to importResource, which turns it into an error response.
	 */
	Response do_importPermissionFile(InputStream uploadedInputStream, String fileName, UserInfo userInfo) throws Exception {

		OutputStream out = null;
		InputStream inputStream = null;
		File uploadedFile;
		try {
			uploadedFile = createUploadFile(userInfo, fileName);
			out = new FileOutputStream(uploadedFile);
			int read = -1;
			byte[] bytes = new byte[1024];
			// Copies in 1 KB chunks and writes only the count read, so the last partial chunk adds
			// no stale bytes.
			while ((read = uploadedInputStream.read(bytes)) != -1) {
				out.write(bytes, 0, read);
				out.flush();
			}
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
		try {
			SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
			inputStream = loadFile();
			// 得到schema
			Schema schema = factory.newSchema(new StreamSource(inputStream));
			// The schema stream is closed right after the schema is built because the same
			// variable is reused below for the uploaded file, which the finally block closes.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
				}
			}
			// 生成验证器
			Validator validator = schema.newValidator();
			validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			validator.setProperty(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
			inputStream = new FileInputStream(uploadedFile);
			// 解析XML
			validator.validate(new StreamSource(inputStream));
		} catch (FileNotFoundException ie) {
			SmapperResponseUtil.println(ie);
			return SmapperResponseUtil.getErrorResponse(IMPORT_ERROR_CODE, XRefBuiI18nUtil.format("file_upload_fail"));
		} catch (Exception e1) {
			SmapperResponseUtil.println(e1);
			if (e1 instanceof SAXParseException) {
				SAXParseException spe = (SAXParseException) e1;
				// A parse error with neither line nor column known is reported as malformed XML
				// instead of as a located schema error.
				if (spe.getColumnNumber() == -1 && spe.getLineNumber() == -1) {
					return SmapperResponseUtil.getErrorResponse(IMPORT_ERROR_CODE, XRefBuiI18nUtil.format("Not_Well_formed_xml"));
				}
				String msg = spe.getMessage();
				// For schema validation messages starting with "cvc", the code prefix is cut off.
				// Example: "cvc-complex-type.2.4.a: Invalid content" has its colon at 22, so index
				// becomes 24 and "Invalid content" is kept; with no colon, index -1 is clamped to
				// 0 and the whole message stays.
				if (msg != null && msg.indexOf("cvc") == 0) {
					int index = msg.indexOf(":");
					if (index > -1){
						index += 2;
					}

					if (index > msg.length()){
						index = msg.length() + 1;
					}

					if (index < 0){
						index = 0;
					}
					msg = msg.substring(index);
				}
				return SmapperResponseUtil.getErrorResponse(IMPORT_ERROR_CODE,
						XRefBuiI18nUtil.format("parser_permission_file_fail", msg, new Integer(spe.getLineNumber()), new Integer(spe.getColumnNumber())));
			}
			// Any other failure, such as an I/O error while validating, is returned through
			// getResponse instead of with the import error code.
			return SmapperResponseUtil.getResponse(e1);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e1) {
				}
			}
		}

		try {
			// Reached only when validation passed, so an invalid file is left in the upload folder
			// and never recycled.
			RolePermissionUtil.recycle(uploadedFile);
			return SmapperResponseUtil.getSuccessResponse();
		} catch (Exception ex) {
			SmapperResponseUtil.println(ex);
			return SmapperResponseUtil.getErrorResponse(ex);
		}
	}

	private InputStream loadFile() throws IOException {
		// Relative to the process working directory, like the other paths in this class.
		File file = new File(FILENAME);
		if (file.exists()) {
			return new FileInputStream(file);
		} else {
			return this.getClass().getResourceAsStream("/role_permissions.xsd");
		}
	}

	private File createUploadFile(UserInfo userInfo, String fileName) throws IOException {
		File uploadedFolder = new File(ROLE_PERMISSION_FOLDER);
		if (!uploadedFolder.exists()) {
			uploadedFolder.mkdirs();
		}
		// The user name and current time keep uploads apart; ".xml" is appended even though the
		// sanitised name already ends in it, giving names like user_time_name.xml.xml.
		File uploadedFile = new File(ROLE_PERMISSION_FOLDER + userInfo.getUser_name() + "_"
				+ System.currentTimeMillis() + "_" + fileName + ".xml");
		if (!uploadedFile.exists()) {
			uploadedFile.createNewFile();
		}
		return uploadedFile;
	}

}
