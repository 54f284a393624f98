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
  domaincode INT NOT NULL,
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
  versionno INT,
  decodertype INT,
  decodertimeout INT,
  nmtdecoder VARCHAR(255),
  alignmentmethod VARCHAR(255),
  minlengthnmt INT,
  qualitythresholdnmt DECIMAL(18,4),
  nmtbiasweight DECIMAL(18,4),
  nmthybridflag TINYINT(1),
  v2domaincode INT,
  enginetype TINYINT(1) DEFAULT 0,
  decompound TINYINT(1),
  technology VARCHAR(255),
  classandpropertybag TEXT,
  istld TINYINT(1),
  topleveldomainid INT,
  domainname2 VARCHAR(255),
  updateddate DATETIME,
  aliasdomaincode INT,
  enginecategory INT,
  minserver INT,
  maxserver INT,
  serversegmentsize INT,
  reorder TINYINT(1),
  eossegmentcount INT,
  sourcetokenizeversion VARCHAR(255),
  targettokenizeversion VARCHAR(255),
  engineclassification VARCHAR(255),
  enginenote TEXT,
  confidencescore TINYINT(1),
  createddate DATETIME,
  createdby INT,
  updatedby INT,
  denormalize TINYINT(1),
  tempflag TINYINT(1) DEFAULT 0,
  googleapikey VARCHAR(255),
  resolveunknownwords TINYINT(1),
  externaltranslationkey1 VARCHAR(255),
  -- Translation jobs: Job2 (J2-9..J2-16)
  externaltranslationkey2 VARCHAR(255),
  readallunknowndictionaries TINYINT(1),
  KEY (domaincode)
);

CREATE TABLE accountuser (
  id INT AUTO_INCREMENT PRIMARY KEY,
  username VARCHAR(255),
  userliferayid BIGINT,
  accountno INT,
  usertypeid INT,
  isaccountadmin TINYINT(1),
  isprojectadmin TINYINT(1),
  istranslate TINYINT(1),
  apiaccesspermission TINYINT(1),
  webaccesspermission TINYINT(1),
  isnontranslation TINYINT(1),
  accountuserstatuscode INT,
  alloweddomaincodes TEXT,
  allowedindustrydomaincodes TEXT,
  accounttypecode INT,
  restapikey VARCHAR(255),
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
  cantranslate TINYINT(1),
  canviewqueue TINYINT(1),
  canmanageprojects TINYINT(1),
  canmanagerules TINYINT(1),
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
  updatedby INT,
  defaultpriority INT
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
  accountno INT,
  topleveldomainname VARCHAR(255)
);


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
  disabled TINYINT(1) DEFAULT 0,
  realtimeaccesspermission TINYINT(1),
  id INT AUTO_INCREMENT PRIMARY KEY,
  overrideminserver INT,
  overridemaxserver INT,
  startdate DATETIME,
  enddate DATETIME,
  defaultpriority INT,
  changeprioritypermission TINYINT(1),
  maxjobrunning INT,
  billable TINYINT(1),
  retranslateavailable TINYINT(1),
  createddate DATETIME,
  createdby INT,
  updateddate DATETIME,
  updatedby INT
);

CREATE TABLE job (
  id INT PRIMARY KEY,
  accountno INT,
  domaincode INT,
  languagepaircode INT,
  statuscode INT,
  updateddate DATETIME,
  -- Translation jobs: Job2 (J2-9..J2-16)
  jobtypecode INT,
  sourcelanguagevariant VARCHAR(50),
  targetlanguagevariant VARCHAR(50),
  createddate DATETIME
);

CREATE TABLE jobarchive (
  id INT PRIMARY KEY,
  accountno INT,
  domaincode INT,
  languagepaircode INT,
  statuscode INT,
  updateddate DATETIME,
  -- Translation jobs: Job2 (J2-9..J2-16)
  jobtypecode INT,
  createddate DATETIME
);

CREATE TABLE jobsummary (
  id INT PRIMARY KEY,
  sourcewordscount INT,
  -- Translation jobs: Job2 (J2-9..J2-16)
  tucount INT
);

CREATE TABLE accountstatus (
  accountstatuscode INT PRIMARY KEY,
  accountstatusname VARCHAR(255)
);

CREATE TABLE accounttypeusertypejoin (
  accounttypeid INT,
  usertypeid INT,
  defaultroleid INT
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

CREATE TABLE project (
  projectno INT PRIMARY KEY,
  accountno INT,
  foldername VARCHAR(255),
  projectstatuscode INT,
  description TEXT,
  projecttypecode INT,
  createddate DATETIME,
  createdby INT,
  updateddate DATETIME,
  updatedby INT
);

CREATE TABLE projecttype (
  projecttypecode INT PRIMARY KEY,
  projecttypename VARCHAR(255)
);

CREATE TABLE projectstatus (
  projectstatuscode INT PRIMARY KEY,
  projectstatusname VARCHAR(255)
);

CREATE TABLE note (
  id INT AUTO_INCREMENT PRIMARY KEY,
  notetypecode INT,
  linkid INT
);

CREATE TABLE subdomainversion (
  id INT AUTO_INCREMENT PRIMARY KEY,
  domaincode INT,
  versionno INT,
  subdomainversionstatuscode INT
);

CREATE TABLE datacatalog (
  id INT PRIMARY KEY,
  accountno INT
);

CREATE TABLE subdomainversiondatacatalog (
  id INT AUTO_INCREMENT PRIMARY KEY,
  datacatalogid INT,
  subdomainversionid INT
);

CREATE TABLE jobhousekeeping (
  id INT PRIMARY KEY,
  accountno INT
);

CREATE TABLE jobfiletype (
  jobfiletypename VARCHAR(255),
  runtimecustomization TINYINT(1)
);


-- Accounts: Cookies, ActivityHistory, ScheduledDisplays

CREATE TABLE activitycategory (
  id INT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255)
);

CREATE TABLE activitymessagetemplate (
  id INT AUTO_INCREMENT PRIMARY KEY,
  activitycategoryid INT,
  activitytype INT,
  activitytemplate TEXT
);

CREATE TABLE activityhistory (
  id INT AUTO_INCREMENT PRIMARY KEY,
  accountno INT,
  userid INT,
  domaincode INT,
  activitytemplateid INT,
  activityvariables TEXT,
  activitymetadata TEXT,
  createddate DATETIME,
  createdby INT
);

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


CREATE TABLE translateserver (
  id INT PRIMARY KEY,
  serverip VARCHAR(255),
  servertype INT,
  enginetype TINYINT(1),
  servermemory INT,
  servercores INT,
  segmentsperrequest INT,
  allocatedmachine VARCHAR(255),
  translationport INT,
  managementport INT,
  locationdatatype INT,
  locationsite VARCHAR(255),
  locationref VARCHAR(255),
  isaws TINYINT(1),
  comment VARCHAR(255),
  disabled TINYINT(1),
  createddate DATETIME,
  createdby INT,
  updateddate DATETIME,
  updatedby INT,
  virtualname VARCHAR(255),
  processortype VARCHAR(255),
  processornumber INT,
  decodertype INT
);

CREATE TABLE accountdomaindedicated (
  id INT AUTO_INCREMENT PRIMARY KEY,
  accountdomainid INT,
  translateserverid INT,
  createddate DATETIME,
  createdby INT,
  updateddate DATETIME,
  updatedby INT
);


-- Configuration: DataLookup, ResourceManager

CREATE TABLE brandproductlookup (
  id INT AUTO_INCREMENT PRIMARY KEY,
  domaincode INT,
  brandname VARCHAR(255),
  productname VARCHAR(255),
  `group` VARCHAR(255),
  translation VARCHAR(255),
  disabled TINYINT(1),
  casesensitive TINYINT(1),
  createddate DATETIME
);

CREATE TABLE brandproductlookupheader (
  domaincode INT
);

CREATE TABLE termlookup (
  id INT AUTO_INCREMENT PRIMARY KEY,
  language VARCHAR(255),
  term VARCHAR(255),
  disabled TINYINT(1)
);

CREATE TABLE termlookupheader (
  language VARCHAR(255)
);

CREATE TABLE datalookup (
  type VARCHAR(255),
  sourcelanguage VARCHAR(255),
  targetlanguage VARCHAR(255),
  source VARCHAR(255),
  target VARCHAR(255),
  disabled TINYINT(1)
);

CREATE TABLE datalookupheader (
  type VARCHAR(255),
  sourcelanguage VARCHAR(255),
  targetlanguage VARCHAR(255)
);

CREATE TABLE loadenginestatus (
  domaincode INT,
  serverip VARCHAR(255),
  status INT,
  description VARCHAR(255),
  updateddate DATETIME,
  updatedby INT
);


-- Translation jobs: Job2 (J2-9..J2-16). status, jobtype and jobbatch as issue 11 (J2-1..J2-8) defines them.

CREATE TABLE status (
  statuscode INT PRIMARY KEY,
  statusname VARCHAR(255),
  statusdesc VARCHAR(255)
);

CREATE TABLE jobtype (
  jobtypecode INT PRIMARY KEY,
  jobtypename VARCHAR(255),
  jobtypedesc VARCHAR(255),
  jobtypeextension VARCHAR(255),
  outputextension VARCHAR(255),
  jobtypeflag VARCHAR(255),
  disabled TINYINT(1) DEFAULT 0
);

CREATE TABLE jobbatch (
  batchid INT AUTO_INCREMENT PRIMARY KEY,
  batchname VARCHAR(255),
  batchdesc VARCHAR(255),
  createddate DATETIME,
  createdby INT,
  updateddate DATETIME,
  updatedby INT
);

-- Job status codes: 0, 1 and 8 stay in job; 2, 7, 9, 10 and 18 are archived (Job2.getTableNameByStatus).
INSERT INTO status (statuscode, statusname) VALUES (0, 'Queued'), (1, 'Processing'), (2, 'Completed'), (7, 'Deleted'),
  (8, 'Suspended'), (9, 'Error'), (10, 'Stopped'), (18, 'Cancelled');

-- The per-account status totals that Job2.getDailyStatusSummary stores for the period it reports.
CREATE TABLE accountjobsummary (
  id INT AUTO_INCREMENT PRIMARY KEY,
  accountno INT,
  accountname VARCHAR(255),
  statuscode INT,
  statusname VARCHAR(255),
  totaljobs INT,
  sourcewordscount INT,
  startdatetime DATETIME,
  enddatetime DATETIME
);

CREATE TABLE datasettype (
  datasettypecode INT PRIMARY KEY,
  datasettypename VARCHAR(255)
);

-- Resolved unknown words (unknownwords) and the queue of unresolved ones (unknownwordsgoogle);
-- unknownwordscontext links either kind (unknowntype 1 resolved, 2 unresolved) to a context.
CREATE TABLE unknownwords (
  id INT AUTO_INCREMENT PRIMARY KEY,
  languagepaircode INT,
  domaincode INT,
  sourcewords VARCHAR(255),
  targetwords VARCHAR(255),
  count INT,
  createddate DATETIME,
  createdby INT,
  updateddate DATETIME,
  updatedby INT
);

CREATE TABLE unknownwordsgoogle (
  id INT AUTO_INCREMENT PRIMARY KEY,
  languagepaircode INT,
  domaincode INT,
  words VARCHAR(255),
  count INT,
  createddate DATETIME,
  createdby INT,
  updateddate DATETIME,
  updatedby INT
);

CREATE TABLE unknowncontext (
  id INT AUTO_INCREMENT PRIMARY KEY,
  jobid INT,
  context TEXT,
  createddate DATETIME,
  createdby INT,
  updateddate DATETIME,
  updatedby INT
);

CREATE TABLE unknownwordscontext (
  id INT AUTO_INCREMENT PRIMARY KEY,
  unknowncontextid INT,
  unknownwordsid INT,
  context TEXT,
  jobid INT,
  unknowntype INT,
  createddate DATETIME,
  createdby INT,
  updateddate DATETIME,
  updatedby INT
);
