/*
 * Reads and writes notes, their attachments and their activity log. Each public method opens its
 * own JDBC connection from db.connectionString, builds the SQL text, binds parameters in the same
 * order the placeholders were appended, and closes its resources in finally. Read methods turn
 * each result row into a HashMap keyed by column label, and write methods take HashMaps of strings
 * read through db helpers. Unless bAdmin is true, the Security checks in the guarded methods run
 * before their connection is opened, and updateNote runs a second check just after. Viewing,
 * editing and attachment inserts or updates end by calling insertNoteActivities, which writes one
 * noteactivity row through its own connection.
 */
package com.talbevex.util;

import com.talbevex.info.DB;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.ServletContext;

public class Note4 {

	/**
	 * Every method reads db.driver and db.connectionString from this field and passes caught
	 * exceptions to db.writeError, so a constructor must assign it before any other call.
	 */
	DB db = null;
	
	private Account4 oA4 = new Account4();

	public Note4() throws Exception {
		db = new DB("ConnectionStrings", "AOV3");
	}
	
	/**
	 * Passes the same two names as the no-argument constructor, plus the servlet context.
	 */
	public Note4(ServletContext _servletContext) throws Exception {
		db = new DB("ConnectionStrings", "AOV3", _servletContext);
	}

	/**
	 * Treats the column as character data, so a missing map or key comes back as "" rather than
	 * null.
	 */
	public String getHashMapValue(HashMap<String, String> hashMapObject, String columnName) {
		return getHashMapValue(hashMapObject, columnName, true);
	}
	
	/**
	 * A missing map or key yields "" for character columns and null otherwise. A present non-char
	 * value that is blank after trimming becomes null. Every other value, char or not, has each
	 * single quote doubled, so O'Neil becomes O''Neil.
	 */
	public String getHashMapValue(HashMap<String, String> _hashMapObject, String _columnName, boolean _isChar) {
		String val;
		
		if (_hashMapObject == null) {
			return (_isChar ? "" : null);
		}
		else if(_hashMapObject.get(_columnName) == null) { //No element in HashMap
			return (_isChar ? "" : null);
		}
		
		val = _hashMapObject.get(_columnName);
		
		//Convert empty String to NULL
		if (!_isChar && val.trim().length() == 0) {
			val = null;
		}
		else {
			// Solve/Handle the apostrophes error.
			val = val.replaceAll("\'", "''");
		}
		return val;
	}
	
	/**
	 * Doubles every single quote so the text can sit inside a quoted SQL literal, e.g. it's
	 * becomes it''s. A null input throws NullPointerException from replaceAll.
	 */
	public String getStringQuery(String input) {
		input = input.replaceAll("\'", "''");
		return input;
	}
	
	/**
	 * Null, "" and whitespace-only text count as empty, as does any object whose toString trims to
	 * nothing. getNoteList uses this to decide which optional clauses and placeholders exist.
	 */
	public boolean IsEmpty(Object object){
		if (object == null)
			return true;
		else if (object.toString().trim().length() == 0)
			return true;
		else
			return false;
	}

	/**
	 * Delegates with an empty top-level domain id, so a type 8 list gets no topleveldomainid
	 * filter.
	 */
	public ArrayList<HashMap<String, Object>> getNoteList(String notetypecode, String linkid, String accountNo) throws Exception
	{
		return getNoteList(notetypecode, linkid, accountNo, "");
	}

	/**
	 * Lists notes of one type, each with creator and updater usernames and a count of its
	 * attachments not flagged deleted. For type codes 1, 2, 4, 5, 8 and 9 an inner join keeps only
	 * links that belong to accountNo. Any other code adds no join, and accountNo is then never
	 * bound.
	 */
	public ArrayList<HashMap<String, Object>> getNoteList(String notetypecode, String linkid, String accountNo, String topLevelDomainId) throws Exception{

		// Loads and instantiates the driver class named by db.driver before DriverManager is asked
		// for a connection.
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		Statement stmt = null;
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		try {
			con = DriverManager.getConnection(db.connectionString);

			// notetypecode must parse as an int. A null or non-numeric code throws here and is
			// handed to db.writeError, so the later IsEmpty check on it only ever sees a numeric
			// value.
			int iNoteTypeId = Integer.parseInt(notetypecode);
			
			// Records whether a join added the accountNo placeholder, which must be bound first
			// because it comes before the WHERE placeholders.
			boolean bJoin = false;

			String sql = "select n.*, au1.username usercreate, au2.username userupdate , (select count(id) from noteattachment where noteid=n.id and filedeleted=0) attachmentcount from note n "
					+ "left outer join accountuser au1 on au1.id=n.createdby "
					+ "left outer join accountuser au2 on au2.id=n.updatedby ";

			//inner join to level type table
			switch(iNoteTypeId){
				// The ? in each join is bound to accountNo, so only notes linked to rows of that
				// account come back.
				case 1:
					sql += "inner join account l on l.accountno=n.linkid and l.accountno=? ";
					bJoin = true;	
				break;
				case 2:
					sql += "inner join accountuser l on l.id=n.linkid and l.accountno=? ";
					bJoin = true;	
				break;
				case 4:
					sql += "inner join contact l on l.contactno=n.linkid and l.accountno=? ";
					bJoin = true;	
				break;
				case 5:
					sql += "inner join project l on l.projectno=n.linkid and l.accountno=? ";
					bJoin = true;	
				break;
				// Domains belong to an account through their top-level domain, so the account
				// check sits on td. A non-empty topLevelDomainId adds a second placeholder that
				// narrows the list to that one top-level domain.
				case 8:
					sql += "inner join domain l on l.domaincode=n.linkid ";
					sql += "inner join topleveldomain td on td.id=l.topleveldomainid and td.accountno=? ";
					if(!IsEmpty(topLevelDomainId)) {
						sql += "and l.topleveldomainid=? ";
					}
					bJoin = true;	
				break;
				// Subdomain versions reach the account two joins deep, through domain and then
				// top-level domain.
				case 9:
					sql += "inner join subdomainversion l on l.id=n.linkid ";
					sql += "inner join domain d on d.domaincode=l.domaincode ";
					sql += "inner join topleveldomain td on td.id=d.topleveldomainid and td.accountno=? ";
					bJoin = true;	
				break;
			}
			
			// where 1=1 lets each optional filter start with and, whichever combination is
			// present.
			sql += "where 1=1 ";

			if (!IsEmpty(notetypecode))
				sql += " and notetypecode=?";
			if (!IsEmpty(linkid))
				sql += " and linkid=?";

			sql = db.prepareQuery(sql);
			
			rsStatement = con.prepareStatement(sql);
			
			// Binding mirrors the text: accountNo from the join, then the optional type 8 domain
			// id, then notetypecode, then linkid. For example, type 8 with a domain id and a
			// linkid binds 1=accountNo, 2=domain id, 3=notetypecode, 4=linkid.
			int p = 1;
			if(bJoin) {
				rsStatement.setString(p++, db.getValue2(accountNo));
				
				if(iNoteTypeId == 8 && !IsEmpty(topLevelDomainId)) 
					rsStatement.setInt(p++, db.getIntegerDB(topLevelDomainId));	
				
			}
			
			if (!IsEmpty(notetypecode)) 
				rsStatement.setString(p++, db.getValue2(notetypecode));		
			if (!IsEmpty(linkid)) 
				rsStatement.setString(p++, db.getValue2(linkid));


			rst = rsStatement.executeQuery();

			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
			HashMap<String, Object> oRow = null;

			// Each row becomes its own map keyed by the label the driver reports, so aliases such
			// as usercreate and attachmentcount appear under those names.
			while (rst.next()) {
				oRow = new HashMap<String, Object>();
				// oMeta column index is 1 based
				for (int i = 1; i <= columns; i++) {
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}
				alData.add(oRow);
			}

		} catch (Exception e) {
			// Any failure, including the parse above, is rethrown as whatever db.writeError
			// returns.
			throw db.writeError(e);			
		} finally {
			// These closes run whether or not the query succeeded.
			if (rst != null)
				rst.close();
			if (stmt != null)
				stmt.close();
			if (con != null)
				con.close();
			if(rsStatement != null) {
				rsStatement.close();
				rsStatement = null;
			}
		}
		return alData;

	}

	/**
	 * Fetches one note by id, with a display column linkname chosen by note type. Without bAdmin,
	 * checkNotePermissionByID must accept the note id and accountNo before anything else runs.
	 * Returns an empty map, not null, when no row matches.
	 */
	public HashMap<String, Object> getNoteById(String noteTypeCode, String noteId, String accountNo, boolean bAdmin) throws Exception{

		Class.forName(db.driver).newInstance();
		PreparedStatement oStatement = null;
		Connection con = null;
		ResultSet rst = null;
		Statement stmt = null;
		HashMap<String, Object> data = new HashMap<String, Object>();
		
		try {
			
			if (!bAdmin){
				Security secure = new Security();
				if (!secure.checkNotePermissionByID(noteId, accountNo)) {			
					throw new Exception("getNoteById: Invalid permission. (NoteID=" + noteId + ", accountNo="+accountNo+")");
				}
			}
			
			con = DriverManager.getConnection(db.connectionString);
			stmt = con.createStatement();
			
			// Unlike getNoteList, types 3 and 7 are handled here. A code with no case gets neither
			// a linkname column nor a join.
			int iNoteTypeId = Integer.parseInt(noteTypeCode);
			
			boolean hasLink = false;
			//get display name
			String sql = "select n.*, au1.username usercreate, au2.username userupdate ";
				
			// Each case appends the expressions for its type, and the linkname alias is added
			// after the switch. The alias therefore names the last expression in the list: the
			// trailing l.domainname for type 8 and the concat for type 9.
			switch(iNoteTypeId) {
				case 1:
					sql += ", l.shortname "; hasLink = true; break;
				case 2:
					sql += ", l.username "; hasLink = true; break;
				case 3:
					sql += ", l.scriptname "; hasLink = true; break;
				case 4:
					sql += ", l.firstname "; hasLink = true; break;
				case 5:
					sql += ", l.foldername "; hasLink = true; break;
				case 7:
					sql += ", l.domainname "; hasLink = true; break;
				case 8:
					sql += ", l.domaincode, l.domainname, td.id topleveldomaincode, td.topleveldomainname, l.domainname "; hasLink = true; break;
				case 9:
					sql += ", td.id topleveldomaincode, td.topleveldomainname, concat(l.domaincode, '-', d.domainname, ', version ',  l.versionno) ";  hasLink = true;	break;
			}			
			
			// With no matching type, no expression was appended, so the alias is skipped.
			if(hasLink)
				sql += " linkname ";			

			sql += " from note n ";
			
			//inner join to level type table
			switch(iNoteTypeId){
				case 1:
					sql += "inner join account l on l.accountno=n.linkid "; break;
				case 2:
					sql += "inner join accountuser l on l.id=n.linkid "; break;
				case 3:
					sql += "inner join processscript l on l.id=n.linkid "; break;
				case 4:
					sql += "inner join contact l on l.contactno=n.linkid "; break;
				case 5:
					sql += "inner join project l on l.projectno=n.linkid "; break;
				case 7:
					sql += "inner join domain l on l.domaincode=n.linkid "; break;
				case 8:
					sql += "inner join domain l on l.domaincode=n.linkid ";
					sql += "inner join topleveldomain td on td.id=l.topleveldomainid "; break;
				case 9:
					sql += "inner join subdomainversion l on l.id=n.linkid ";
					sql += "inner join domain d on d.domaincode=l.domaincode ";
					sql += "inner join topleveldomain td on td.id=d.topleveldomainid "; break;
			}
			
				// The creator and updater names use outer joins, so a note whose user row is
				// missing still returns. The note id is the only placeholder.
				sql += "left outer join accountuser au1 on au1.id=n.createdby "
						+ "left outer join accountuser au2 on au2.id=n.updatedby "
						+ " where n.id=? ";

			sql = db.prepareQuery(sql);
			
			oStatement = con.prepareStatement(sql);

			oStatement.setString(1, noteId);

			rst = oStatement.executeQuery();

			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();

			// Only the first row is read, so n.id is expected to identify a single note.
			if (rst.next()) {
				data = new HashMap<String, Object>();
				// oMeta column index is 1 based
				for (int i = 1; i <= columns; i++) {
					data.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}
				return data;
			}

		} catch (Exception e) {
			throw db.writeError(e);		
		} finally {
			if (rst != null)
				rst.close();
			if (stmt != null)
				stmt.close();
			if (con != null)
				con.close();
			if(oStatement != null)
				oStatement.close();		
		}
		return data;

	}
	
	/**
	 * Inserts a note whose id the caller supplies in the map under "id". The createdby value fills
	 * both createdby and updatedby, and both dates come from now(). Without bAdmin,
	 * Security.checkNotePermission must accept the whole map first. No activity row is written.
	 */
	public void insertNote(HashMap<String, String> note, boolean bAdmin) throws Exception {

		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement stmt = null;
		
		try {

			if (!bAdmin){
				Security secure = new Security();
				if (!secure.checkNotePermission(note)) {			
					throw new Exception("insertNote: Invalid permission. (NoteID=" + db.getHashMapValue2(note, "id") + ", accountNo=" + db.getHashMapValue2(note, "accountno") + ")");
				}
			}
			
			con = DriverManager.getConnection(db.connectionString);

			String sql = "";

			sql = "insert into note (id, notetypecode, linkid, title, body, private, important, includereport, createddate, createdby, updateddate, updatedby) " +
						" values (?,?,?,?,?,?,?,?,now(),?,now(),?)";

			sql = db.prepareQuery(sql);

			stmt = con.prepareStatement(sql.toString());

			stmt.setString(1, db.getHashMapValue2(note, "id"));	
			stmt.setString(2, db.getHashMapValue2(note, "notetypecode"));
			stmt.setString(3, db.getHashMapValue2(note, "linkid"));
			stmt.setString(4, db.getHashMapValue2(note, "title"));
			stmt.setString(5, db.getHashMapValue2(note, "body"));
			// The private and includereport columns are bound as booleans from the isprivate and
			// isincludereport keys through getHashMapValue3. The important column takes a string
			// from isimportant.
			stmt.setBoolean(6, db.getHashMapValue3(note, "isprivate"));
			stmt.setString(7, db.getHashMapValue2(note, "isimportant"));
			stmt.setBoolean(8, db.getHashMapValue3(note, "isincludereport"));
			stmt.setString(9, db.getHashMapValue2(note, "createdby"));
			stmt.setString(10, db.getHashMapValue2(note, "createdby"));
			
			stmt.executeUpdate();

		}  catch (Exception e) {
			throw db.writeError(e);			
		} finally {
			if (stmt != null)
				stmt.close();
			if (con != null)
				con.close();
		}

	}
	
	/**
	 * Logs a view by writing activity type code 1. No note row is read or changed.
	 */
	public void viewNote(String noteId, String userId) throws Exception{
		insertNoteActivities(noteId, userId, "1"); //view
	}
	
	/**
	 * Updates a note in place and then logs activity type 2 for updatedby. Without bAdmin, two
	 * checks must both pass: checkNotePermission on the map, and checkNotePermissionByID on its id
	 * and accountno.
	 */
	public void updateNote(HashMap<String, String> note, boolean bAdmin) throws Exception {
		
		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement stmt = null;
		
		try {
			if (!bAdmin){
				Security secure = new Security();
				if (!secure.checkNotePermission(note)) {			
					throw new Exception("UpdateNote (checkNotePermission): Invalid permission. (NoteID=" + db.getHashMapValue2(note, "id") + ", accountNo=" + db.getHashMapValue2(note, "accountno") + ")");
				}
			}
			
			con = DriverManager.getConnection(db.connectionString);

			if (!bAdmin){
				Security secure = new Security();
				if (!secure.checkNotePermissionByID(db.getHashMapValue2(note, "id"), db.getHashMapValue2(note, "accountno"))) {			
					throw new Exception("UpdateNote (checkNotePermissionByID): Invalid permission. (NoteID=" + db.getHashMapValue2(note, "id") + ", accountNo=" + db.getHashMapValue2(note, "accountno") + ")");
				}
			}
			
			
			String sql="";
			
			sql = "update note set ";
			sql += "notetypecode=? ";
			sql += ",linkid=? ";
			sql += ",title=? ";
			sql += ",body=? ";
			sql += ",private=? ,important=? ,includereport=? ";
			// A date key counts as present only when its value is non-empty. A missing createddate
			// leaves the stored value unchanged, while a missing updateddate falls back to now().
			boolean hasCreatedDate = getHashMapValue(note, "createddate").length() > 0;
			boolean hasUpdatedDate = getHashMapValue(note, "updateddate").length() > 0;
			if (hasCreatedDate)
				sql += ",createddate=? ";
			if (hasUpdatedDate)
				sql += ",updateddate=? ";
			else sql += ",updateddate=now()";
				
			sql += ",updatedby=?  ";
			
			sql += " where id=? ";

			sql = db.prepareQuery(sql);
			
			stmt = con.prepareStatement(sql);

			stmt.setString(1, db.getHashMapValue2(note, "notetypecode"));
			stmt.setString(2, db.getHashMapValue2(note, "linkid"));
			stmt.setString(3, db.getHashMapValue2(note, "title"));
			stmt.setString(4, db.getHashMapValue2(note, "body"));
			stmt.setBoolean(5, db.getHashMapValue3(note, "isprivate"));
			stmt.setString(6, db.getHashMapValue2(note, "isimportant"));
			stmt.setBoolean(7, db.getHashMapValue3(note, "isincludereport"));
			// Parameters 1 to 7 are fixed, and from 8 on the index moves with the optional dates.
			// With both dates: 8=createddate, 9=updateddate, 10=updatedby, 11=id. With neither:
			// 8=updatedby, 9=id.
			int p = 8;
			if (hasCreatedDate)
				stmt.setString(p++, db.getHashMapValue2(note, "createddate"));
			if (hasUpdatedDate)
				stmt.setString(p++, db.getHashMapValue2(note, "updateddate"));
			stmt.setString(p++, db.getHashMapValue2(note, "updatedby"));
			stmt.setString(p++, db.getHashMapValue2(note, "id"));			
			
			stmt.executeUpdate();

		} catch (Exception e) {
			throw db.writeError(e);			
		} finally {
			if (stmt != null)
				stmt.close();
			if (con != null)
				con.close();
		}
		
		// Runs after the finally block, on its own connection, and only if the update did not
		// throw. An update that matched no row still logs the edit.
		insertNoteActivities(getHashMapValue(note, "id"), getHashMapValue(note, "updatedby"), "2"); //edit
	}
	
	/**
	 * Shorthand for an activity with no attachment: noteattachmentid is passed as "".
	 */
	public void insertNoteActivities(String noteId, String userId, String typeId) throws Exception{
		insertNoteActivities(noteId, userId, typeId, "");
	}
	
	/**
	 * Packs the arguments under the keys the map-based overload reads. userId is stored as
	 * activityuserid and later written to createdby.
	 */
	public void insertNoteActivities(String noteId, String userId, String typeId, String noteAttachmentId) throws Exception{
		
		HashMap<String, String> naInfo = new HashMap<String, String>();
		naInfo.put("noteid", noteId);
		naInfo.put("activityuserid", userId);
		naInfo.put("activitytypecode", typeId);
		naInfo.put("noteattachmentid", noteAttachmentId);		

		insertNoteActivities(naInfo);
	}
	
	/**
	 * Writes one noteactivity row with createddate set by now(). The activity's user goes into the
	 * createdby column.
	 */
	public void insertNoteActivities(HashMap<String, String> noteActivity) throws Exception{
		
		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement stmt = null;
		
		try {
			con = DriverManager.getConnection(db.connectionString);

			String sql = "";

			sql = "insert into noteactivity (noteid, noteattachmentid, activitytypecode, createdby, createddate) " +
						" values (?,?,?,?,now())";

			sql = db.prepareQuery(sql);

			stmt = con.prepareStatement(sql);

			stmt.setString(1, db.getHashMapValue2(noteActivity, "noteid"));		
			stmt.setString(2, db.getHashMapValue2(noteActivity, "noteattachmentid"));
			stmt.setString(3, db.getHashMapValue2(noteActivity, "activitytypecode"));
			stmt.setString(4, db.getHashMapValue2(noteActivity, "activityuserid"));
			
			stmt.executeUpdate();
			
		} catch (Exception e) {
			throw db.writeError(e);		
		} finally {
			if (stmt != null)
				stmt.close();
			if (con != null)
				con.close();
		}
	}

	/**
	 * Lists the attachments of one note that are not flagged deleted, with uploader and updater
	 * names. Unlike the note queries, keys are lowercased column labels, so callers can look up
	 * filename whatever case the driver reports. Unless bAdmin, permission is checked against the
	 * note id.
	 */
	public ArrayList<HashMap<String, Object>> getNoteAttachmentByNoteId(String noteId, String accountNo, boolean bAdmin) throws Exception{
		
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement stmt = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		
		try {
			
			if (!bAdmin){
				Security secure = new Security();
				if (!secure.checkNotePermissionByID(noteId, accountNo)) {			
					throw new Exception("getNoteAttachmentByNoteId: Invalid permission. (NoteID=" + noteId + ", accountNo="+accountNo+")");
				}
			}
			
			con = DriverManager.getConnection(db.connectionString);
			
			String sql = "select na.*, au1.username usercreate, au2.username userupdate from noteattachment na "
					 + "left outer join accountuser au1 on au1.id=na.createdby "
					 + "left outer join accountuser au2 on au2.id=na.updatedby "
					 	+ "where na.filedeleted=0 and na.noteid=? ";

			sql = db.prepareQuery(sql);

			stmt = con.prepareStatement(sql);
			
			stmt.setString(1, noteId);

			rst = stmt.executeQuery();

			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
			HashMap<String, Object> oRow = null;

			while (rst.next()) {
				oRow = new HashMap<String, Object>();
				// oMeta column index is 1 based
				for (int i = 1; i <= columns; i++) {
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(), rst.getObject(i));
				}
				alData.add(oRow);
			}
		
		} catch (Exception e) {
			throw db.writeError(e);			
		} finally {
			if (rst != null)
				rst.close();
			if (stmt != null)
				stmt.close();
			if (con != null)
				con.close();
		}
		
		return alData;
	}
	
	/**
	 * Fetches one attachment that is not flagged deleted, keyed by lowercased labels. Returns null
	 * when nothing matches, and runs no permission check.
	 */
	public HashMap<String, Object> getNoteAttachmentById(String noteAttachmentId) throws Exception{
		
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement stmt = null;

		try {
			con = DriverManager.getConnection(db.connectionString);
			
			String sql = "select na.*, au1.username usercreate, au2.username userupdate from noteattachment na "
					 + "left outer join accountuser au1 on au1.id=na.createdby "
					 + "left outer join accountuser au2 on au2.id=na.updatedby "
						+ "where na.filedeleted=0 and na.id=? ";

			sql = db.prepareQuery(sql);

			stmt = con.prepareStatement(sql);
			
			stmt.setString(1, noteAttachmentId);

			rst = stmt.executeQuery();

			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
			HashMap<String, Object> oRow = null;

			if (rst.next()) {
				oRow = new HashMap<String, Object>();
				// oMeta column index is 1 based
				for (int i = 1; i <= columns; i++) {
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(), rst.getObject(i));
				}
				return oRow;
			}
		
		} catch (Exception e) {
			throw db.writeError(e);			
		} finally {
			if (rst != null)
				rst.close();
			if (stmt != null)
				stmt.close();
			if (con != null)
				con.close();
		}
		return null;
	}


	/**
	 * Inserts an attachment row, reads back its generated key and logs activity type 4 with that
	 * key. Returns the new id, or -1 when no generated key comes back. Unless bAdmin, permission
	 * is checked against the parent note id.
	 */
	public int insertNoteAttachment(HashMap<String, String> noteAttachment, String accountNo, boolean bAdmin) throws Exception {

		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement stmt = null;
		
		int noteattachmentid = -1;

		try {

			if (!bAdmin){
				Security secure = new Security();
				if (!secure.checkNotePermissionByID(db.getHashMapValue2(noteAttachment, "noteid"), accountNo)) {			
					throw new Exception("insertNoteAttachment: Invalid permission. (NoteID=" + db.getHashMapValue2(noteAttachment, "noteid") + ", accountNo="+accountNo+")");
				}
			}
			
			con = DriverManager.getConnection(db.connectionString);

			String sql = "";

			sql = "insert into noteattachment (noteid, filename, comment, downloadcount, filesize, filedeleted, createddate, createdby, updateddate, updatedby) " +
						" values (?,?,?,?,?,?,now(),?,now(),?)";

			sql = db.prepareQuery(sql);

			// RETURN_GENERATED_KEYS lets getGeneratedKeys below supply the auto-assigned id, which
			// the map does not carry.
			stmt = con.prepareStatement(sql.toString(), Statement.RETURN_GENERATED_KEYS);

			stmt.setString(1, db.getHashMapValue2(noteAttachment, "noteid"));
			stmt.setString(2, db.getHashMapValue2(noteAttachment, "filename"));
			stmt.setString(3, db.getHashMapValue2(noteAttachment, "comment"));
			stmt.setString(4, db.getHashMapValue2(noteAttachment, "downloadcount"));
			stmt.setString(5, db.getHashMapValue2(noteAttachment, "filesize"));
			stmt.setBoolean(6, db.getHashMapValue3(noteAttachment, "filedeleted"));

			stmt.setString(7, db.getHashMapValue2(noteAttachment, "createdby"));
			stmt.setString(8, db.getHashMapValue2(noteAttachment, "createdby"));
			
		
			int ret = stmt.executeUpdate();
			ResultSet rs;
			
			// executeUpdate returns a row count of 0 or more, so this branch runs for every insert
			// that did not throw.
			if (ret > -1) {
				rs = stmt.getGeneratedKeys();
				
				if (rs.next()){
					noteattachmentid = (rs.getInt(1));
					// The activity is logged through a separate connection while this one is still
					// open. If logging throws, the method throws instead of returning the id.
					insertNoteActivities(getHashMapValue(noteAttachment, "noteid"), getHashMapValue(noteAttachment, "createdby"), "4", String.valueOf(noteattachmentid)); //create attachment
				}
			}			

		} catch (Exception e) {
			throw db.writeError(e);			
		} finally {
			if (stmt != null)
				stmt.close();
			if (con != null)
				con.close();
		}
		return noteattachmentid;
	}
	

	/**
	 * Increments the download count and/or sets the deleted flag of one attachment, then logs an
	 * activity: type 5 unless the map's activitytype overrides it. The row must match both id and
	 * noteid.
	 */
	public void updateNoteAttachment(HashMap<String, String> noteAttachment, String accountNo, boolean bAdmin) throws Exception {

		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement stmt = null;
		
		try {
			if (!bAdmin){
				Security secure = new Security();
				if (!secure.checkNotePermissionByID(db.getHashMapValue2(noteAttachment, "noteid"), accountNo)) {			
					throw new Exception("updateNoteAttachment: Invalid permission. (NoteID=" + db.getHashMapValue2(noteAttachment, "noteid") + ", accountNo="+accountNo+")");
				}
			}
			
			con = DriverManager.getConnection(db.connectionString);

			String sql = "";
			sql = "update noteattachment set ";
			// id=? sets the id to itself, which gives the list a first item so each optional
			// clause can begin with a comma.
			sql += "id=? ";

			// Any non-empty downloadcount value only triggers an increment by one; the value
			// itself is never bound. A null count is treated as 0 first, so a stored 3 becomes 4
			// and a stored null becomes 1.
			if (!getHashMapValue(noteAttachment, "downloadcount").equals("")) {		
				sql += ", downloadcount=ifnull(downloadcount, 0) + 1";
			}		

			boolean hasFileDeleted = !getHashMapValue(noteAttachment, "filedeleted").equals("");
			if (hasFileDeleted) {			
				sql += ", filedeleted=?";
			}

			sql += ", updateddate=now()";
			sql += ", updatedby=? ";	

			sql += " where id=? and noteid=?";

			sql = db.prepareQuery(sql);
			
			stmt = con.prepareStatement(sql.toString());
			
			// Indexes follow the appended clauses. Without filedeleted: 1=id, 2=updatedby, 3=id,
			// 4=noteid. With it, the flag takes 2 and the rest shift by one.
			int p = 1;
			stmt.setString(p++, db.getHashMapValue2(noteAttachment, "id"));
			if (hasFileDeleted)
				stmt.setBoolean(p++, db.getHashMapValue3(noteAttachment, "filedeleted"));
			stmt.setString(p++, db.getHashMapValue2(noteAttachment, "updatedby"));
			stmt.setString(p++, db.getHashMapValue2(noteAttachment, "id"));
			stmt.setString(p++, db.getHashMapValue2(noteAttachment, "noteid"));
						
			int ret = stmt.executeUpdate();
			
			// This holds for any completed update, including one that matched no row, so the
			// activity is logged either way.
			if (ret > -1) {
				String activityType = "5"; //download
				
				if(getHashMapValue(noteAttachment, "activitytype").length() > 0)
					activityType = getHashMapValue(noteAttachment, "activitytype");
				
				String noteid = getHashMapValue(noteAttachment, "noteid");
				String updatedby = getHashMapValue(noteAttachment, "updatedby");
				
				insertNoteActivities(noteid, updatedby, activityType);									
			}
			
			

		} catch (Exception e) {
			throw db.writeError(e);			
		} finally {
			if (stmt != null)
				stmt.close();
			if (con != null)
				con.close();
		}

	}

	/**
	 * Reads note type rows. Code and name each filter only when non-null and non-empty, so with
	 * both empty every row is returned.
	 */
	public ArrayList<HashMap<String, Object>> getNoteType(String code, String name) throws Exception{
		
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement stmt = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		try {
			con = DriverManager.getConnection(db.connectionString);

			String sql = "select * from notetype where 1=1 ";

			if (code != null && !code.equals(""))
				sql += " and notetypecode=? ";
			if (name != null && !name.equals(""))
				sql += " and notetypename=? ";

			sql = db.prepareQuery(sql);

			stmt = con.prepareStatement(sql);
			
			// The same conditions guard the placeholders and the bindings, keeping the index
			// aligned: code, if present, is 1 and name follows.
			int p = 1;
			if (code != null && !code.equals(""))
				stmt.setString(p++, code);
			
			if (name != null && !name.equals(""))
				stmt.setString(p++, name);

			rst = stmt.executeQuery();

			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
			HashMap<String, Object> oRow = null;

			while (rst.next()) {
				oRow = new HashMap<String, Object>();
				// oMeta column index is 1 based
				for (int i = 1; i <= columns; i++) {
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}
				alData.add(oRow);
			}
		} catch (Exception e) {
			throw db.writeError(e);		
		} finally {
			if (rst != null)
				rst.close();
			if (stmt != null)
				stmt.close();
			if (con != null)
				con.close();
		}

		return alData;
	}
	
	/**
	 * Same pattern as getNoteType, applied to activitytype and matching activitytypecode and
	 * activitytypename.
	 */
	public ArrayList<HashMap<String, Object>> getActivityType(String code, String name) throws Exception{
		
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement stmt = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		try {
			con = DriverManager.getConnection(db.connectionString);

			String sql = "select * from activitytype where 1=1 ";

			if (code != null && !code.equals(""))
				sql += " and activitytypecode=? ";
			if (name != null && !name.equals(""))
				sql += " and activitytypename=? ";

			sql = db.prepareQuery(sql);

			stmt = con.prepareStatement(sql);
			
			int p=1;
			if (code != null && !code.equals(""))
				stmt.setString(p++, code);
			
			if (name != null && !name.equals(""))
				stmt.setString(p++, name);

			rst = stmt.executeQuery();

			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
			HashMap<String, Object> oRow = null;

			while (rst.next()) {
				oRow = new HashMap<String, Object>();
				// oMeta column index is 1 based
				for (int i = 1; i <= columns; i++) {
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}
				alData.add(oRow);
			}
		} catch (Exception e) {
			throw db.writeError(e);				
		} finally {
			if (rst != null)
				rst.close();
			if (stmt != null)
				stmt.close();
			if (con != null)
				con.close();
		}

		return alData;
	}
	
	/**
	 * Picks the next note id as the larger of two Config2 values: getNextCode on note.id and the
	 * stored noteid counter. It then writes that value back to the counter and returns it as a
	 * string. For example, 120 from the table and 118 from the counter gives 120, and the counter
	 * becomes 120.
	 */
	public String getNextNote() throws Exception{
		
		String nextCode = "";
			
		try
		{

			Config2 _config = new Config2();
			int iNextCode = _config.getNextCode("note", "id", "");
			int iNextValue = _config.getCountersConfig("noteid");


			if(iNextCode > iNextValue)
				nextCode = String.valueOf(iNextCode);
			else
				nextCode = String.valueOf(iNextValue);
		
		
		
			// String.valueOf of an int is never empty, so the counter is updated whenever both
			// reads succeed.
			if(!nextCode.equals("")) //update countersconfig
			{
				_config.updateCounterConfig(nextCode, "noteid");
			}
			
			
		}
		catch (Exception e)
		{	
			// Failures from Config2 are rethrown through db.writeError, as in the other methods.
			throw db.writeError(e);			
		}
		return nextCode;
	}
	
	/**
	 * Returns the same columns as getNoteList, with no type join and no account restriction.
	 * Unlike the other queries, the SQL is not passed through db.prepareQuery. A null search
	 * throws inside the try and goes to db.writeError.
	 */
	public ArrayList<HashMap<String, Object>> getNoteListForTest(String search) throws Exception{
		
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		Statement stmt = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		try {
			con = DriverManager.getConnection(db.connectionString);
			
			stmt = con.createStatement();

			String defaultSql = 	"select n.*, au1.username usercreate, au2.username userupdate , (select count(id) from noteattachment where noteid=n.id and filedeleted=0) attachmentcount from note n "
					+ "left outer join accountuser au1 on au1.id=n.createdby "
					+ "left outer join accountuser au2 on au2.id=n.updatedby ";
					
			// A non-empty search string is appended verbatim after where, so it must be a complete
			// SQL condition. For example, n.notetypecode=1 gives where n.notetypecode=1, and an
			// empty string lists every note.
			String sql = defaultSql + (search.length()>0 ? " where " + search : "");	
		
			rst = stmt.executeQuery(sql);
		
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
			HashMap<String, Object> oRow = null;
		
			while (rst.next()) {
				oRow = new HashMap<String, Object>();
				// oMeta column index is 1 based
				for (int i = 1; i <= columns; i++) {
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}
				alData.add(oRow);
			}
		
		} catch (Exception e) {
			throw db.writeError(e);		
		} finally {
			if (rst != null)
				rst.close();
			if (stmt != null)
				stmt.close();
			if (con != null)
				con.close();
		}
	
		return alData;
	}

}
