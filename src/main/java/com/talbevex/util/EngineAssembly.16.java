package com.talbevex.util;

import com.talbevex.info.DB;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Edits INI-style text held in a string and writes engineassembly rows through the db helper.
 */
public class EngineAssembly {
	private DB db = null;

	// collect "#name value" lines between the start and end comment markers into a map
	public Map<String, String> getINITemplate(String str, String commentStart, String commentEnd) {
		String[] lines;
		String trim = "^\\s+|\\s+$";

		// Only the whole text is trimmed here; each line is trimmed again below for the tests.
		lines = str.replaceAll(trim, "").split("\n");

		ArrayList<String> op = new ArrayList<String>();
		Map<String, String> o = new HashMap<String, String>();

		boolean isStart = false;
		boolean isFinish = false;

		for (int i=0, len = lines.length;i<len;i++)
		{
			String t = lines[i].replaceAll(trim, "");
			if (t.length() == 0 || t.substring(0, 1).equals(";"))
				continue;

			// The start marker line is collected too, so if it holds a space it adds an entry
			// keyed by its own name.
			if (t.length() > 0 && t.substring(0, 1).equals("#") && t.indexOf(commentStart) == 1)
				isStart = true;
			else if (t.length() > 0 && t.substring(0, 1).equals("#") && t.indexOf(commentEnd) == 1)
			{
				isFinish = true;
				break;
			}

			if (isStart && !isFinish)
				op.add(t);
		}

		// The name runs up to the first space and the value is everything after it, e.g. "#port
		// 8080" gives "port" -> "8080". A later duplicate name overwrites an earlier one.
		for (int i=0, len = op.size();i<len;i++)
		{
			String t = op.get(i);
			if (t.indexOf(' ') > 0)
			{
				String tn = t.substring(0, t.indexOf(' '));
				String tv = t.substring(t.indexOf(' ') + 1);

				// Drops the leading '#'; a one-character name is kept as is.
				if (tn.length() > 1)
					tn = tn.substring(1);

				if (tn != null && tn.length() > 0 && tv.length() > 0)
					o.put(tn, tv);
			}
		}

		return o;
	}

	/**
	 * Replaces the body of the section whose [title] matches updatetitle. Blank and ';' lines are
	 * always kept as they were, even inside that section.
	 */
	public String updateINI(String str, String updatetitle, String updatevalue)
	{
		String title = "";
		String[] lines;
		String delim;
		String trim = "^\\s+|\\s+$";

		lines = str.replaceAll(trim, "").split("\n");

		ArrayList<String> op = new ArrayList<String>();
		Map<String, String> o = new HashMap<String, String>();

		ArrayList<String> newini = new ArrayList<String>();

		boolean isUpdate = false;
		boolean isFinish = false;

		delim = "\\[(.*?)\\]";
		Pattern p = Pattern.compile(delim);
		Matcher m = p.matcher(str);

		for (int i=0, len = lines.length;i<len;i++)
		{
			String t = lines[i].replaceAll(trim, "");
			if (t.length() == 0 || t.substring(0, 1).equals(";"))
			{
				newini.add(lines[i]);
				continue;
			}

			// Any bracketed text on the line makes it a section header.
			Matcher mt = p.matcher(t);
			if (mt.find())
			{
				isUpdate = false;
				isFinish = true;

				newini.add(lines[i]);

				title = t.replaceAll(delim, "$1");
				// Hyphens become underscores before comparing, so "[en-fr]" matches updatetitle
				// "en_fr".
				title = title.replaceAll("-", "_");

				if (title.equals(updatetitle))
				{
					isUpdate = true;
					isFinish = false;
				}
			}
			else if (isUpdate && !isFinish)
			{
				newini.add(updatevalue);				
				isFinish = true;
			}
			else if (!isUpdate)
			{
				newini.add(lines[i]);
			}
		}

		return String.join("\n", newini);
	}


	/**
	 * Only the first start marker triggers; updatevalue is framed by blank lines right after it.
	 * Lines up to the end marker are dropped, except blank and ';' lines. With no end marker,
	 * everything after the start is dropped.
	 */
	public String updateINIGroups(String str, String commentStart, String commentEnd, String updatevalue)
	{
		String title = "";
		String[] lines;
		String trim = "^\\s+|\\s+$";

		lines = str.replaceAll(trim, "").split("\n");

		ArrayList<String> op = new ArrayList<String>();
		Map<String, String> o = new HashMap<String, String>();

		ArrayList<String> newini = new ArrayList<String>();

		boolean isUpdate = false;
		boolean isFinish = false;

		for (int i=0, len = lines.length;i<len;i++)
		{
			String t = lines[i].replaceAll(trim, "");
			if (t.length() == 0 || t.substring(0, 1).equals(";"))
			{
				newini.add(lines[i]);
				continue;
			}

			if (!isUpdate && t.length() > 0 && t.substring(0, 1).equals("#") && t.indexOf(commentStart) == 1)
			{
				newini.add(lines[i]);
				newini.add("");
				newini.add(updatevalue);
				newini.add("");

				isUpdate = true;
			}
			else if (isUpdate && !isFinish && t.length() > 0 && t.substring(0, 1).equals("#") && t.indexOf(commentEnd) == 1)
				isFinish = true;

			// Keeps lines before the block, and the end marker and every line after it.
			if ((!isUpdate && !isFinish) || (isUpdate && isFinish))
				newini.add(lines[i]);
		}

		return String.join("\n", newini);
	}

	public void updateEngineAssemblyAdvancedSettingsXml(String id, String advancedSettingsXml, String userId) throws Exception
	{
		Class.forName(db.driver).newInstance();

		Connection con = null;
		PreparedStatement stmt = null;

		try
		{
			con = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);

			String sql = "";
			sql = "update engineassembly set ";
			sql += " advancedsettingsxml=?";
			sql += ", lastchangedate=now()";
			sql += ", updateddate=now()";
			sql += ", updatedby=?";
			sql += " where id=?";	
			sql = db.prepareQuery(sql);

			stmt = con.prepareStatement(sql);

			stmt.setString(1, advancedSettingsXml);
			stmt.setInt(2, db.getIntegerDB(userId));
			stmt.setInt(3, db.getIntegerDB(id));

			stmt.executeUpdate();
		}
		catch (Exception e)
		{
			// The exception returned by writeError is the one thrown.
			Exception e1 = db.writeError(e);
			throw e1;
		}
		finally
		{
			// The statement is closed before its connection.
			if (stmt != null)
				stmt.close();
			if (con != null)
				con.close();
		}
	}

	public void updateEngineAssemblyDomainProperties(String userId, String id, String decoderType, String nmtDecoder, String nmtHybridFlag) throws Exception
	{
		// Nulls leave all other columns untouched, so only the decoder fields and the update
		// stamps change.
		updateEngineAssemblyDomainProperties(userId, id, decoderType, nmtDecoder, nmtHybridFlag, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
	}

	// only non-empty values are written; updatedby and the change dates are always set
	public void updateEngineAssemblyDomainProperties(String userId, String id, String decoderType, String nmtDecoder, String nmtHybridFlag, String trueCaseSource, String trueCaseTarget, String minMemory, String serverSegmentSize, String decoderTimeout, String reordering, String syntaxParser, String decompounding, String minServer, String maxServer, String locationSite, String alignmentMethod, String minServerNMT, String maxServerNMT, String locationSiteNMT, String minLengthNMT, String qualityThresholdNMT, String nmtBiasWeight) throws Exception
	{
		Class.forName(db.driver).newInstance();

		Connection con = null;
		PreparedStatement stmt = null;

		try
		{
			con = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);

			String sql = "";
			int p = 1;

			// With an empty id nothing is written and no error is raised.
			if (id != null && id.length() > 0)
			{
				// "id=id" is a no-op so every optional clause can start with a comma.
				sql = "update engineassembly set id=id ";

				if (!IsEmpty(decoderType))
					sql += ", decodertype=?";
				if (!IsEmpty(nmtDecoder))
					sql += ", nmtdecoder=?";
				if (!IsEmpty(nmtHybridFlag))
					sql += ", nmthybridflag=?";

				if (!IsEmpty(trueCaseSource))
				{
					sql += ", truecasesource=?";
					sql += ", truecasesourcelastchangedate=now()";
				}
				if (!IsEmpty(trueCaseTarget))
				{
					sql += ", truecasetarget=?";
					sql += ", truecasetargetlastchangedate=now()";
				}
				if (!IsEmpty(minMemory))
					sql += ", minmemory=?";
				if (!IsEmpty(serverSegmentSize))
					sql += ", serversegmentsize=?";
				if (!IsEmpty(decoderTimeout))
					sql += ", decodertimeout=?";
				if (!IsEmpty(reordering))
				{
					sql += ", reordering=?";
					sql += ", reorderinglastchangedate=now()";
				}
				if (!IsEmpty(syntaxParser))
				{
					sql += ", syntaxparser=?";
					sql += ", syntaxparserlastchangedate=now()";
				}
				if (!IsEmpty(decompounding))
				{
					sql += ", decompounding=?";
					sql += ", decompoundinglastchangedate=now()";
				}
				if (!IsEmpty(minServer))
					sql += ", minserver=?";
				if (!IsEmpty(maxServer))
					sql += ", maxserver=?";
				if (!IsEmpty(locationSite))
					sql += ", locationsite=?";
				if (!IsEmpty(alignmentMethod))
					sql += ", alignmentmethod=?";

				if (!IsEmpty(minServerNMT))
					sql += ", minservernmt=?";
				if (!IsEmpty(maxServerNMT))
					sql += ", maxservernmt=?";
				if (!IsEmpty(locationSiteNMT))
					sql += ", locationsitenmt=?";
				if (!IsEmpty(minLengthNMT))
					sql += ", minlengthnmt=?";
				if (!IsEmpty(qualityThresholdNMT))
					sql += ", qualitythresholdnmt=?";
				if (!IsEmpty(nmtBiasWeight))
					sql += ", nmtbiasweight=?";

				sql += ", lastchangedate=now()";
				sql += ", updateddate=now()";
				sql += ", updatedby=?";
				sql += " where id=?";	
				sql = db.prepareQuery(sql);

				// Setters must follow the clause order above exactly. With decoderType and
				// minServer given, they take 1 and 2, userId 3 and id 4.
				stmt = con.prepareStatement(sql);

				if (!IsEmpty(decoderType))
					stmt.setString(p++, decoderType);
				if (!IsEmpty(nmtDecoder))
					stmt.setInt(p++, db.getIntegerDB(nmtDecoder));
				if (!IsEmpty(nmtHybridFlag))
					stmt.setBoolean(p++, db.getValue3(nmtHybridFlag));

				if (!IsEmpty(trueCaseSource))
				{
					stmt.setBoolean(p++, getBoolean(trueCaseSource));
				}
				if (!IsEmpty(trueCaseTarget))
				{
					stmt.setBoolean(p++, getBoolean(trueCaseTarget));
				}
				if (!IsEmpty(minMemory))
					stmt.setInt(p++, db.getIntegerDB(minMemory));
				if (!IsEmpty(serverSegmentSize))
					stmt.setInt(p++, db.getIntegerDB(serverSegmentSize));
				if (!IsEmpty(decoderTimeout))
					stmt.setString(p++, decoderTimeout);
				if (!IsEmpty(reordering))
					stmt.setBoolean(p++, getBoolean(reordering));
				if (!IsEmpty(syntaxParser))
					stmt.setBoolean(p++, getBoolean(syntaxParser));
				if (!IsEmpty(decompounding))
					stmt.setBoolean(p++, getBoolean(decompounding));
				if (!IsEmpty(minServer))
					stmt.setInt(p++, db.getIntegerDB(minServer));
				if (!IsEmpty(maxServer))
					stmt.setInt(p++, db.getIntegerDB(maxServer));
				if (!IsEmpty(locationSite))
					stmt.setString(p++, locationSite);
				if (!IsEmpty(alignmentMethod))
					stmt.setInt(p++, db.getIntegerDB(alignmentMethod));

				if (!IsEmpty(minServerNMT))
					stmt.setInt(p++, db.getIntegerDB(minServerNMT));
				if (!IsEmpty(maxServerNMT))
					stmt.setInt(p++, db.getIntegerDB(maxServerNMT));
				if (!IsEmpty(locationSiteNMT))
					stmt.setString(p++, locationSiteNMT);
				if (!IsEmpty(minLengthNMT))
					stmt.setInt(p++, db.getIntegerDB(minLengthNMT));
				if (!IsEmpty(qualityThresholdNMT))
					stmt.setString(p++, qualityThresholdNMT);
				if (!IsEmpty(nmtBiasWeight))
					stmt.setString(p++, nmtBiasWeight);


				stmt.setInt(p++, db.getIntegerDB(userId));
				stmt.setInt(p++, db.getIntegerDB(id));

				stmt.executeUpdate();
			}

		}
		catch (Exception e)
		{
			Exception e1 = db.writeError(e);
			throw e1;
		}
		finally
		{
			if (stmt != null)
				stmt.close();
			if (con != null)
				con.close();
		}
	}
}
