-- Stand-in for the portal's user table, read through the "Liferay" connection
-- (Account2.logIn, Job2 and Training getPassword): only the columns the library reads.
CREATE TABLE user_ (
  userId BIGINT NOT NULL PRIMARY KEY,
  screenName VARCHAR(75),
  password_ VARCHAR(75)
);
