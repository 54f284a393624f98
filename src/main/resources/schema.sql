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
  istrial TINYINT(1) DEFAULT 0,
  -- Projects 4.1: Project4_4p1 (Q1..Q8)
  domaincustomizationguidanceid INT,
  customizationtype INT,
  externaltranslationkey2 VARCHAR(255),
  resolveunknownwordprovider VARCHAR(255),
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
  topleveldomainname VARCHAR(255),
  tempflag TINYINT(1) DEFAULT 0,
  -- Projects 4.1: Project4_4p1 (Q1..Q8)
  sourcelanguage VARCHAR(50),
  targetlanguage VARCHAR(50),
  topleveldomaindesc TEXT,
  defaulttopleveldomain INT,
  basiccustomization TINYINT(1),
  fullcustomization TINYINT(1),
  qualityimprovementplan TEXT,
  topleveldomaintype INT,
  createddate DATETIME,
  createdby INT,
  updateddate DATETIME,
  updatedby INT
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
  totaljobsall INT,
  -- Projects 4.1: Project4_4p1 (Q1..Q8)
  projectno INT,
  lastaccessed DATETIME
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
  updatedby INT,
  -- Projects 4.1: Project4_4p1 (Q1..Q8)
  parentfolder VARCHAR(255),
  domaincode INT,
  clientref VARCHAR(255),
  clientmeta TEXT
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
  subdomainversionstatuscode INT,
  -- Projects 4.1: Project4_4p1 (Q1..Q8)
  bleu DECIMAL(18,4),
  releasedate DATETIME,
  updateddate DATETIME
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


-- Credit: Config4, Config4_4p1, Billing (packages, reservations, unit rates, translate checks, machines)

CREATE TABLE usepackagetype (
  usepackagetypecode INT AUTO_INCREMENT PRIMARY KEY,
  usepackagetypename VARCHAR(255),
  usepackagetypedesc VARCHAR(255),
  defaultcustomengines INT,
  defaultwords INT,
  defaultenginemonths INT,
  defaultwordmonths INT,
  defaultsingleengines INT,
  defaultsingleenginemonths INT,
  defaultbasicengines INT,
  defaultbasicenginemonths INT,
  defaultediscoverygbs INT,
  defaultediscoverygbmonths INT,
  defaultediscoveryfiles INT,
  defaultediscoveryfilemonths INT,
  defaultlanguageprocessing INT,
  defaultlanguageprocessingmonths INT
);

CREATE TABLE usepackage (
  id INT AUTO_INCREMENT PRIMARY KEY,
  accountno INT,
  title VARCHAR(255),
  purchasedate DATETIME,
  purchaserefid VARCHAR(255),
  invoiceno VARCHAR(255),
  invoicevalue INT,
  currency VARCHAR(50),
  wordstartdate DATETIME,
  wordenddate DATETIME,
  wordsstartbalance INT,
  wordsused INT,
  wordalertdays INT,
  wordalertbalance INT,
  wordunitcost DECIMAL(18,4),
  enginestartdate DATETIME,
  engineenddate DATETIME,
  enginesstartbalance INT,
  enginesused INT,
  enginealertdays INT,
  enginealertbalance INT,
  engineunitcost DECIMAL(18,4),
  singleenginestartdate DATETIME,
  singleengineenddate DATETIME,
  singleenginestartbalance INT,
  singleengineused INT,
  singleenginealertdays INT,
  singleenginealertbalance INT,
  singleengineunitcost DECIMAL(18,4),
  basicenginestartdate DATETIME,
  basicengineenddate DATETIME,
  basicenginestartbalance INT,
  basicengineused INT,
  basicenginealertdays INT,
  basicenginealertbalance INT,
  basicengineunitcost DECIMAL(18,4),
  ediscoverygbstartdate DATETIME,
  ediscoverygbenddate DATETIME,
  ediscoverygbstartbalance INT,
  ediscoverygbused INT,
  ediscoverygbalertdays INT,
  ediscoverygbalertbalance INT,
  ediscoverygbunitcost DECIMAL(18,4),
  ediscoveryfilestartdate DATETIME,
  ediscoveryfileenddate DATETIME,
  ediscoveryfilestartbalance INT,
  ediscoveryfileused INT,
  ediscoveryfilealertdays INT,
  ediscoveryfilealertbalance INT,
  ediscoveryfileunitcost DECIMAL(18,4),
  languageprocessingstartdate DATETIME,
  languageprocessingenddate DATETIME,
  languageprocessingstartbalance INT,
  languageprocessingused INT,
  languageprocessingalertdays INT,
  languageprocessingalertbalance INT,
  languageprocessingunitcost DECIMAL(18,4),
  custom1startdate DATETIME,
  custom1enddate DATETIME,
  custom1startbalance INT,
  custom1used INT,
  custom1label VARCHAR(255),
  custom1alertdays INT,
  custom1alertbalance INT,
  custom1alertsentdate DATETIME,
  custom1unitcost DECIMAL(18,4),
  custom2startdate DATETIME,
  custom2enddate DATETIME,
  custom2startbalance INT,
  custom2used INT,
  custom2label VARCHAR(255),
  custom2alertdays INT,
  custom2alertbalance INT,
  custom2alertsentdate DATETIME,
  custom2unitcost DECIMAL(18,4),
  comment TEXT,
  billable INT,
  status INT,
  disabled TINYINT(1) DEFAULT 0,
  createddate DATETIME,
  createdby INT,
  updateddate DATETIME,
  updatedby INT
);

CREATE TABLE usepackagereservedcredit (
  id INT AUTO_INCREMENT PRIMARY KEY,
  usepackageid INT,
  jobid INT,
  chunkno INT,
  wordsused INT,
  custom1used INT,
  tucount INT,
  createddate DATETIME,
  createdby INT
);

CREATE TABLE usepackagehistory (
  id INT PRIMARY KEY,
  usepackageid INT,
  accountno INT,
  projectno INT,
  jobid INT,
  wordsused INT,
  languagepaircode INT,
  domaincode INT,
  sourcelanguagevariant VARCHAR(50),
  targetlanguagevariant VARCHAR(50),
  comment TEXT,
  createddate DATETIME,
  createdby INT
);

CREATE TABLE accountusepackagesummary (
  id INT AUTO_INCREMENT PRIMARY KEY,
  accountno INT,
  accountname VARCHAR(255),
  purchasedate DATETIME,
  wordstartdate DATETIME,
  wordenddate DATETIME,
  wordsused INT,
  enginestartdate DATETIME,
  engineenddate DATETIME,
  enginesused INT,
  wordcreditremaining INT,
  enginecreditremaining INT,
  startdate DATETIME,
  enddate DATETIME,
  creditavailable INT,
  usepackagetype INT
);

CREATE TABLE unitrate (
  unitkey VARCHAR(255) PRIMARY KEY,
  rate INT
);

INSERT INTO unitrate (unitkey, rate) VALUES ('word-basic', 1);
INSERT INTO unitrate (unitkey, rate) VALUES ('word-professional', 2);
INSERT INTO unitrate (unitkey, rate) VALUES ('word-industry', 3);
INSERT INTO unitrate (unitkey, rate) VALUES ('engine-basic', 20);
INSERT INTO unitrate (unitkey, rate) VALUES ('engine-professional', 50);
INSERT INTO unitrate (unitkey, rate) VALUES ('engine-retrain-basic', 10);
INSERT INTO unitrate (unitkey, rate) VALUES ('engine-retrain-professional-immediate', 25);
INSERT INTO unitrate (unitkey, rate) VALUES ('engine-retrain-professional-expert', 40);

CREATE TABLE unitbilling (
  id INT AUTO_INCREMENT PRIMARY KEY,
  unitkey VARCHAR(255),
  units INT,
  price INT
);

CREATE TABLE translatecheck (
  id INT AUTO_INCREMENT PRIMARY KEY,
  domaincode INT,
  disabled TINYINT(1) DEFAULT 0,
  updateddate DATETIME,
  updatedby INT
);

CREATE TABLE machine (
  id INT AUTO_INCREMENT PRIMARY KEY,
  ipaddress VARCHAR(255),
  user VARCHAR(255),
  pass VARCHAR(255),
  instanceid VARCHAR(255),
  disabled TINYINT(1) DEFAULT 0
);

CREATE TABLE service (
  id INT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255),
  path VARCHAR(255),
  user VARCHAR(255),
  pass VARCHAR(255),
  lbname VARCHAR(255),
  clientmeta TEXT,
  realtimeservice TINYINT(1) DEFAULT 0,
  restartseq INT
);

CREATE TABLE machineservice (
  machineid INT,
  serviceid INT
);


-- Projects 4.1: Project4_4p1 (Q1..Q8)
-- Project4 (P1..P8) reads these tables too: names and types as issue 15 gives them.

-- deleteProject marks a project deleted with status 2.
INSERT INTO projectstatus (projectstatuscode, projectstatusname) VALUES (2, 'Deleted');

CREATE TABLE translationprojectstatus (
  translationprojectstatuscode INT PRIMARY KEY,
  translationprojectstatusname VARCHAR(255)
);

CREATE TABLE customengineprojectstatus (
  customengineprojectstatuscode INT PRIMARY KEY,
  customengineprojectstatusname VARCHAR(255)
);

CREATE TABLE subdomainversionstatus (
  subdomainversionstatuscode INT PRIMARY KEY,
  subdomainversionstatusname VARCHAR(255),
  subdomainversionstatusdesc VARCHAR(255),
  sequence INT
);

-- The version status codes the code reads: the dashboard counts (1, 2/11, 4, 6, 7), the live
-- version (7) and the versions hidden from non-admins (8).
INSERT INTO subdomainversionstatus (subdomainversionstatuscode, subdomainversionstatusname, sequence) VALUES
  (1, 'Preparation', 1), (11, 'Processing', 2), (2, 'Processing', 3), (4, 'Training', 4),
  (6, 'Diagnostic', 5), (7, 'Production', 6), (8, 'Hidden', 7);

CREATE TABLE subdomainversiontype (
  subdomainversiontypecode INT PRIMARY KEY,
  subdomainversiontypename VARCHAR(255),
  subdomainversiontypedesc VARCHAR(255)
);

CREATE TABLE domaincustomizationguidancequality (
  domaincustomizationguidancequalitycode INT PRIMARY KEY,
  domaincustomizationguidancequalityname VARCHAR(255),
  domaincustomizationguidancequalitydesc VARCHAR(255)
);

CREATE TABLE datacatalogfiletype (
  datacatalogfiletypecode INT PRIMARY KEY,
  datacatalogfiletypename VARCHAR(255),
  datacatalogfiletypedesc VARCHAR(255),
  parentdatacatalogfiletypecode INT
);

CREATE TABLE domaincustomizationguidance (
  id INT AUTO_INCREMENT PRIMARY KEY,
  domaincustomizationguidancequalitycode INT,
  knownissues TEXT,
  targetaudience TEXT,
  writingstyle TEXT,
  generalguidance TEXT,
  email VARCHAR(255),
  createddate DATETIME,
  createdby INT,
  updateddate DATETIME,
  updatedby INT
);

CREATE TABLE defaulttopleveldomain (
  id INT AUTO_INCREMENT PRIMARY KEY,
  sourcelanguage VARCHAR(50),
  targetlanguage VARCHAR(50),
  topleveldomainname VARCHAR(255),
  topleveldomaindesc TEXT,
  basiccustomization TINYINT(1),
  fullcustomization TINYINT(1),
  grouptemplateid INT,
  customforaccount INT,
  iconpath VARCHAR(1024),
  createddate DATETIME,
  createdby INT,
  updateddate DATETIME,
  updatedby INT
);

CREATE TABLE subdomaintags (
  id INT AUTO_INCREMENT PRIMARY KEY,
  domaincode INT,
  tag VARCHAR(255)
);

-- The engine assembly template table as issue 14 defines it (the wizard reads it).
CREATE TABLE templateengineassembly (
  id INT AUTO_INCREMENT PRIMARY KEY,
  engineassemblyid INT,
  sourcelanguage VARCHAR(50),
  targetlanguage VARCHAR(50),
  `default` TINYINT(1),
  name VARCHAR(255),
  domain VARCHAR(255),
  recaserdomaincode INT,
  truecasesource TINYINT(1),
  truecasetarget TINYINT(1),
  lowercasesource TINYINT(1),
  lowercasetarget TINYINT(1),
  sourceconfidence TINYINT(1),
  decompounding TINYINT(1),
  syntaxparser TINYINT(1),
  reordering TINYINT(1),
  recasing TINYINT(1),
  comment TEXT,
  assemblyconfigxml TEXT,
  advancedsettingsxml TEXT,
  evaluatedistortions INT,
  distortions TEXT,
  distortionresults TEXT,
  tuningalgorithm VARCHAR(255),
  languagepairspecificpruning TINYINT(1),
  createddate DATETIME,
  createdby INT,
  updateddate DATETIME,
  updatedby INT
);
