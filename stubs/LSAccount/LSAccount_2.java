/*
 * Stand-in for the account service that gives a new account user its role. It records the role
 * for real in the library's own tables: the user becomes a row of accountrolemember (named and
 * mailed as in accountuser), and the account role roleId is handed to that member.
 */
package LSAccount;

import com.talbevex.info.DB;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.concurrent.atomic.AtomicReference;

import javax.servlet.ServletContext;

public class LSAccount_2 {
	public final User User;

	public LSAccount_2(ServletContext application) throws Exception {
		User = new User(new DB("ConnectionStrings", "AOV3", application));
	}

	public static class User {
		public final Permissions Permissions;

		User(DB db) {
			Permissions = new Permissions(db);
		}
	}

	public static class Permissions {
		public final AccountRole AccountRole;

		Permissions(DB db) {
			AccountRole = new AccountRole(db);
		}
	}

	public static class AccountRole {
		private final DB db;

		AccountRole(DB db) {
			this.db = db;
		}

		/**
		 * Gives user userId the account role roleId. Sets errorNo 0 on success; 1 with a text when
		 * the user or the role is not found, and then writes nothing.
		 */
		public void Set(int companyId, int createdBy, int userId, int roleId, AtomicReference<Integer> errorNo,
				AtomicReference<String> errorText) throws Exception {
			Class.forName(db.driver).newInstance();
			Connection con = null;
			try {
				con = DriverManager.getConnection(db.connectionString);
				PreparedStatement stmt = con.prepareStatement("select username, email from accountuser where id=?");
				stmt.setInt(1, userId);
				ResultSet user = stmt.executeQuery();
				stmt = con.prepareStatement("select id from accountrole where id=?");
				stmt.setInt(1, roleId);
				if (!user.next() || !stmt.executeQuery().next()) {
					errorNo.set(1);
					errorText.set("User or role not found");
					return;
				}
				stmt = con.prepareStatement("insert into accountrolemember (displayname, email, createddate, createdby, updateddate, updatedby) values (?,?,now(),?,now(),?)", Statement.RETURN_GENERATED_KEYS);
				stmt.setString(1, user.getString("username"));
				stmt.setString(2, user.getString("email"));
				stmt.setInt(3, createdBy);
				stmt.setInt(4, createdBy);
				stmt.executeUpdate();
				ResultSet keys = stmt.getGeneratedKeys();
				keys.next();
				stmt = con.prepareStatement("update accountrole set accountrolememberid=?, updateddate=now(), updatedby=? where id=?");
				stmt.setInt(1, keys.getInt(1));
				stmt.setInt(2, createdBy);
				stmt.setInt(3, roleId);
				stmt.executeUpdate();
				errorNo.set(0);
				errorText.set("");
			} catch (Exception e) {
				throw db.writeError(e);
			} finally {
				if (con != null) con.close();
			}
		}
	}
}
