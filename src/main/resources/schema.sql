-- Schema of the library's database (MariaDB, lower_case_table_names=1): every table and column
-- that the library's SQL uses, in its plainest form. Loaded by scripts/setup-db.sh.

-- Foundation: Config, GeneralLookup, TermsOfUse, LPDC, JobMonitorConfig

CREATE TABLE RegularExpression (
  ID INT AUTO_INCREMENT PRIMARY KEY,
  RegularName VARCHAR(255),
  RegularValue TEXT,
  DateTimeAdded DATETIME,
  DateTimeLastUpdated DATETIME
);

CREATE TABLE generallookuptype (
  generallookuptypeid INT AUTO_INCREMENT PRIMARY KEY,
  typeid INT,
  typesubid INT,
  typename VARCHAR(255)
);

CREATE TABLE generallookup (
  generallookupid INT AUTO_INCREMENT PRIMARY KEY,
  generallookuptypeid INT,
  lookupkey VARCHAR(255),
  lookupvalue TEXT
);

CREATE TABLE termsofuse (
  id INT AUTO_INCREMENT PRIMARY KEY,
  type INT,
  version VARCHAR(50),
  activeversion VARCHAR(50),
  versioninfo TEXT,
  versiontext TEXT,
  createddate DATETIME,
  createdby INT,
  updateddate DATETIME,
  updatedby INT
);

CREATE TABLE jobmonitorconfig (
  id INT AUTO_INCREMENT PRIMARY KEY,
  jobmonitorconfigtype INT,
  configname VARCHAR(255),
  configvalue VARCHAR(255)
);

CREATE TABLE language (
  languagecode INT PRIMARY KEY,
  language VARCHAR(255),
  languageabbreviation VARCHAR(50),
  disabled TINYINT(1) DEFAULT 0,
  createddate DATETIME,
  createdby INT,
  updateddate DATETIME,
  updatedby INT
);

CREATE TABLE languagepair (
  languagepaircode INT PRIMARY KEY,
  sourcelanguagecode INT,
  targetlanguagecode INT,
  disabled TINYINT(1) DEFAULT 0,
  createddate DATETIME,
  createdby INT,
  updateddate DATETIME,
  updatedby INT
);

CREATE TABLE domain (
  domaincode INT PRIMARY KEY,
  domainname VARCHAR(255),
  languagepaircode INT,
  domaindesc TEXT,
  sourcelanguagevariant VARCHAR(50),
  targetlanguagevariant VARCHAR(50),
  capitalizecode INT DEFAULT 0,
  truecase TINYINT(1),
  minmemory INT,
  locationsite VARCHAR(255),
  disabled TINYINT(1) DEFAULT 0,
  domainname2 VARCHAR(255),
  enginecategory INT,
  enginetype TINYINT(1) DEFAULT 0,
  minserver INT,
  maxserver INT,
  versionno INT,
  serversegmentsize INT,
  tempflag TINYINT(1) DEFAULT 0,
  topleveldomainid INT,
  googleapikey VARCHAR(255),
  resolveunknownwords TINYINT(1),
  externaltranslationkey1 VARCHAR(255)
);

CREATE TABLE accountuser (
  id INT AUTO_INCREMENT PRIMARY KEY,
  username VARCHAR(255),
  defaultlanguagepaircode INT,
  defaultdomaincode INT,
  defaultprojectno INT,
  defaultlogtranslationstep TINYINT(1)
);

-- Accounts: Account4 (account, users, contacts)


-- Accounts: Account4 (roles, requests, dashboards, lookups, keys)


-- Accounts: Account2, Security


-- Accounts: Cookies, ActivityHistory, ScheduledDisplays

CREATE TABLE scheduleddisplay (
  id INT AUTO_INCREMENT PRIMARY KEY,
  displaytype VARCHAR(50),
  displayname VARCHAR(255),
  displaytext TEXT,
  width INT,
  height INT,
  startdate DATE,
  enddate DATE,
  createddate DATETIME,
  createdby INT,
  updateddate DATETIME,
  updatedby INT
);


-- Configuration: Config2 (account domains, language pairs, languages, counters)

CREATE TABLE accountdomain (
  id INT AUTO_INCREMENT PRIMARY KEY,
  accountno INT,
  languagepaircode INT,
  domaincode INT,
  startdate DATETIME,
  enddate DATETIME,
  disabled TINYINT(1) DEFAULT 0
);

CREATE TABLE subdomainversion (
  id INT AUTO_INCREMENT PRIMARY KEY,
  domaincode INT,
  subdomainversionstatuscode INT
);

CREATE TABLE topleveldomain (
  id INT AUTO_INCREMENT PRIMARY KEY
);

CREATE TABLE counterconfig (
  `key` VARCHAR(255) PRIMARY KEY,
  nextvalue INT
);

INSERT INTO counterconfig (`key`, nextvalue) VALUES ('languagepaircode', 1);
INSERT INTO counterconfig (`key`, nextvalue) VALUES ('languagecode', 1);
INSERT INTO counterconfig (`key`, nextvalue) VALUES ('domaincodetranslate', 1);
INSERT INTO counterconfig (`key`, nextvalue) VALUES ('domaincodecapitalize', 1);
INSERT INTO counterconfig (`key`, nextvalue) VALUES ('translateserverid', 1);
INSERT INTO counterconfig (`key`, nextvalue) VALUES ('projectno', 1);
INSERT INTO counterconfig (`key`, nextvalue) VALUES ('noteid', 1);
INSERT INTO counterconfig (`key`, nextvalue) VALUES ('datacatalogid', 1);
INSERT INTO counterconfig (`key`, nextvalue) VALUES ('jobid', 1);


-- Configuration: Config2 (domains, translate servers, account domains, dedicated servers, accounts)


-- Configuration: DataLookup, ResourceManager
