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
  istld TINYINT(1),
  topleveldomainid INT
);

CREATE TABLE accountuser (
  id INT AUTO_INCREMENT PRIMARY KEY,
  username VARCHAR(255),
  userliferayid INT,
  accountuserstatuscode INT,
  accountno INT,
  restapikey VARCHAR(255),
  usertypeid INT,
  prefix VARCHAR(255),
  firstname VARCHAR(255),
  familyname VARCHAR(255),
  title VARCHAR(255),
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
  defaultlanguagepaircode INT,
  defaultdomaincode INT,
  defaultlogtranslationstep TINYINT(1),
  nonbillable TINYINT(1),
  isaccountadmin TINYINT(1),
  isprojectadmin TINYINT(1),
  istranslate TINYINT(1),
  isnontranslation TINYINT(1),
  apiaccesspermission TINYINT(1),
  webaccesspermission TINYINT(1),
  cantranslate TINYINT(1),
  canviewqueue TINYINT(1),
  canmanageprojects TINYINT(1),
  canmanagerules TINYINT(1),
  alloweddomaincodes TEXT,
  allowedindustrydomaincodes TEXT,
  simpletranslationmode TINYINT(1),
  createddate DATETIME,
  createdby INT,
  updateddate DATETIME,
  updatedby INT,
  defaultprojectno INT,
  agreedtotosdate DATETIME,
  agreedtotosversion VARCHAR(50),
  agreedtotosip VARCHAR(255),
  agreedtotouversion VARCHAR(50)
);

-- Accounts: Account4 (account, users, contacts)

CREATE TABLE account (
  accountno INT AUTO_INCREMENT PRIMARY KEY,
  shortname VARCHAR(255),
  registeredname VARCHAR(255),
  accountstatuscode INT,
  street VARCHAR(255),
  city VARCHAR(255),
  province VARCHAR(255),
  postalcode VARCHAR(255),
  country VARCHAR(255),
  phone VARCHAR(255),
  fax VARCHAR(255),
  web VARCHAR(255),
  billingstreet VARCHAR(255),
  billingcity VARCHAR(255),
  billingprovince VARCHAR(255),
  billingpostalcode VARCHAR(255),
  billingcountry VARCHAR(255),
  billingemailaddress VARCHAR(255),
  reportemailaddress VARCHAR(255),
  accountlanguage VARCHAR(255),
  accounttypeid INT,
  customurl VARCHAR(255),
  countryid INT,
  billingcountryid INT,
  billingname VARCHAR(255),
  companyregno VARCHAR(255),
  companytaxid VARCHAR(255),
  istrial TINYINT(1),
  alttrans INT,
  isv3account TINYINT(1),
  billable TINYINT(1),
  excludefromstoragemeasurement TINYINT(1),
  billingchargestatus INT,
  createddate DATETIME,
  createdby INT,
  updateddate DATETIME,
  updatedby INT
);

CREATE TABLE accounttype (
  id INT AUTO_INCREMENT PRIMARY KEY,
  accounttypename VARCHAR(255),
  adminusertypeid INT,
  adminuserroleid INT,
  defaultusertypeid INT,
  dashboardpath VARCHAR(255)
);

CREATE TABLE usertypes (
  id INT AUTO_INCREMENT PRIMARY KEY,
  usertypename VARCHAR(255)
);

CREATE TABLE accountuserstatus (
  accountuserstatuscode INT PRIMARY KEY,
  accountuserstatusname VARCHAR(255)
);
INSERT INTO accountuserstatus (accountuserstatuscode, accountuserstatusname) VALUES (3, 'Deleted');

CREATE TABLE otheraddress (
  id INT AUTO_INCREMENT PRIMARY KEY,
  accountno INT,
  description VARCHAR(255),
  street VARCHAR(255),
  city VARCHAR(255),
  province VARCHAR(255),
  postalcode VARCHAR(255),
  country VARCHAR(255),
  phone VARCHAR(255),
  fax VARCHAR(255),
  createddate DATETIME,
  createdby INT,
  updateddate DATETIME,
  updatedby INT
);

CREATE TABLE loginhistory (
  id INT AUTO_INCREMENT PRIMARY KEY,
  userid INT,
  ipaddress VARCHAR(255),
  logindate DATETIME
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

CREATE TABLE topleveldomain (
  id INT AUTO_INCREMENT PRIMARY KEY,
  accountno INT
);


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


-- Configuration: Config2 (domains, translate servers, account domains, dedicated servers, accounts)


-- Configuration: DataLookup, ResourceManager
