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
  disabled TINYINT(1) DEFAULT 0
);

CREATE TABLE languagepair (
  languagepaircode INT PRIMARY KEY,
  sourcelanguagecode INT,
  targetlanguagecode INT,
  disabled TINYINT(1) DEFAULT 0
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
  updateddate DATETIME
);

CREATE TABLE accountuser (
  id INT AUTO_INCREMENT PRIMARY KEY,
  username VARCHAR(255)
);

-- Accounts: Account4 (account, users, contacts)


-- Accounts: Account4 (roles, requests, dashboards, lookups, keys)

CREATE TABLE contact (
  contactno INT AUTO_INCREMENT PRIMARY KEY,
  accountno INT,
  prefix VARCHAR(255),
  firstname VARCHAR(255),
  familyname VARCHAR(255),
  contactstatuscode INT,
  title VARCHAR(255),
  contactrolecode INT,
  street VARCHAR(255),
  city VARCHAR(255),
  province VARCHAR(255),
  postalcode VARCHAR(255),
  country VARCHAR(255),
  phone VARCHAR(255),
  mobile VARCHAR(255),
  email VARCHAR(255),
  skype VARCHAR(255),
  msn VARCHAR(255),
  yahoo VARCHAR(255),
  gtalk VARCHAR(255),
  description TEXT,
  createddate DATETIME,
  createdby INT,
  updateddate DATETIME,
  updatedby INT
);

CREATE TABLE contactstatus (
  contactstatuscode INT PRIMARY KEY,
  contactstatusname VARCHAR(255)
);
INSERT INTO contactstatus (contactstatuscode, contactstatusname) VALUES (1, 'Active');

CREATE TABLE contactrole (
  contactrolecode INT PRIMARY KEY,
  contactrolename VARCHAR(255)
);

CREATE TABLE accountrolemember (
  id INT AUTO_INCREMENT PRIMARY KEY,
  displayname VARCHAR(255),
  image LONGBLOB,
  email VARCHAR(255),
  phone VARCHAR(255),
  timezone VARCHAR(255),
  createddate DATETIME,
  createdby INT,
  updateddate DATETIME,
  updatedby INT
);

CREATE TABLE accountrole (
  id INT AUTO_INCREMENT PRIMARY KEY,
  accountno INT,
  accountrolememberid INT,
  roletitle VARCHAR(255),
  startdate DATE,
  enddate DATE,
  createddate DATETIME,
  createdby INT,
  updateddate DATETIME,
  updatedby INT
);

CREATE TABLE accountrequest (
  id INT AUTO_INCREMENT PRIMARY KEY,
  registeredname VARCHAR(255),
  street VARCHAR(255),
  city VARCHAR(255),
  province VARCHAR(255),
  postalcode VARCHAR(255),
  country VARCHAR(255),
  phone VARCHAR(255),
  fax VARCHAR(255),
  web VARCHAR(255),
  contactprefix VARCHAR(255),
  contactfirstname VARCHAR(255),
  contactfamilyname VARCHAR(255),
  contacttitle VARCHAR(255),
  contactstreet VARCHAR(255),
  contactcity VARCHAR(255),
  contactprovince VARCHAR(255),
  contactpostalcode VARCHAR(255),
  contactcountry VARCHAR(255),
  contactphone VARCHAR(255),
  contactmobile VARCHAR(255),
  contactemail VARCHAR(255),
  contactskype VARCHAR(255),
  contactmsn VARCHAR(255),
  contactyahoo VARCHAR(255),
  contactgtalk VARCHAR(255),
  contactcomment TEXT,
  createddate DATETIME,
  createdby INT,
  updateddate DATETIME,
  updatedby INT
);

CREATE TABLE trialaccountrequest (
  id INT AUTO_INCREMENT PRIMARY KEY,
  companyname VARCHAR(255),
  street VARCHAR(255),
  city VARCHAR(255),
  province VARCHAR(255),
  postalcode VARCHAR(255),
  country VARCHAR(255),
  website VARCHAR(255),
  phone VARCHAR(255),
  organizationtype VARCHAR(255),
  numberofemployee VARCHAR(255),
  userprefix VARCHAR(255),
  userfirstname VARCHAR(255),
  userfamilyname VARCHAR(255),
  usertitle VARCHAR(255),
  useremail VARCHAR(255),
  userphone VARCHAR(255),
  desktopsoftware VARCHAR(255),
  managementsoftware VARCHAR(255),
  languagepair VARCHAR(255),
  domain VARCHAR(255),
  usemt TINYINT(1),
  usemtdetail TEXT,
  hearaboutasiaonline VARCHAR(255),
  status INT,
  createddate DATETIME,
  createdby INT,
  updateddate DATETIME,
  updatedby INT
);

CREATE TABLE accountenginesummary (
  accountno INT,
  languagepaircode INT,
  domaincode INT,
  totalwordsday INT,
  totalwordsmonth INT,
  totalwordsyear INT,
  totalwordsall INT,
  totaljobsday INT,
  totaljobsmonth INT,
  totaljobsyear INT,
  totaljobsall INT
);

CREATE TABLE accountdomain (
  accountno INT,
  domaincode INT,
  languagepaircode INT,
  disabled TINYINT(1) DEFAULT 0
);

CREATE TABLE job (
  id INT PRIMARY KEY,
  accountno INT,
  domaincode INT,
  languagepaircode INT,
  statuscode INT,
  updateddate DATETIME
);

CREATE TABLE jobarchive (
  id INT PRIMARY KEY,
  accountno INT,
  domaincode INT,
  languagepaircode INT,
  statuscode INT,
  updateddate DATETIME
);

CREATE TABLE jobsummary (
  id INT PRIMARY KEY,
  sourcewordscount INT
);

CREATE TABLE accountstatus (
  accountstatuscode INT PRIMARY KEY,
  accountstatusname VARCHAR(255)
);

CREATE TABLE accounttype (
  id INT AUTO_INCREMENT PRIMARY KEY,
  accounttypename VARCHAR(255)
);

CREATE TABLE usertypes (
  id INT AUTO_INCREMENT PRIMARY KEY,
  usertypename VARCHAR(255)
);

CREATE TABLE accounttypeusertypejoin (
  accounttypeid INT,
  usertypeid INT,
  defaultroleid INT
);

CREATE TABLE accountuserstatus (
  accountuserstatuscode INT PRIMARY KEY,
  accountuserstatusname VARCHAR(255)
);

CREATE TABLE reportcategory (
  id INT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255)
);

CREATE TABLE report (
  id INT AUTO_INCREMENT PRIMARY KEY,
  categoryid INT,
  name VARCHAR(255),
  link VARCHAR(255),
  disabled TINYINT(1) DEFAULT 0
);

CREATE TABLE toolcategory (
  id INT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255)
);

CREATE TABLE tool (
  id INT AUTO_INCREMENT PRIMARY KEY,
  categoryid INT,
  name VARCHAR(255),
  disabled TINYINT(1) DEFAULT 0
);

CREATE TABLE legaldocument (
  id INT AUTO_INCREMENT PRIMARY KEY,
  seq INT,
  disabled TINYINT(1) DEFAULT 0
);

CREATE TABLE accountkeyring (
  id INT AUTO_INCREMENT PRIMARY KEY,
  accountno INT,
  `key` VARCHAR(255),
  `value` VARCHAR(255),
  comment VARCHAR(255),
  createddate DATETIME,
  createdby INT,
  updateddate DATETIME,
  updatedby INT
);

CREATE TABLE googleapikeys (
  accountno INT,
  googleapikey VARCHAR(255),
  createddate DATETIME,
  createdby INT,
  updateddate DATETIME,
  updatedby INT
);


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


-- Configuration: Config2 (domains, translate servers, account domains, dedicated servers, accounts)


-- Configuration: DataLookup, ResourceManager
