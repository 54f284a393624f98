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
  -- ProcessQueue2 (older layout): language.code, abbreviation, languagevariant
  code INT AS (languagecode) VIRTUAL,
  abbreviation VARCHAR(50) AS (languageabbreviation) VIRTUAL,
  languagevariant VARCHAR(50),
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
  -- ProcessQueue2 (older layout): languagepair.code
  code INT AS (languagepaircode) VIRTUAL,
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
  -- Engine assemblies: EngineAssembly
  customizationtype INT,
  trialretraining INT,
  aliasdomaincodenmt INT,
  truecasetarget TINYINT(1),
  externaltranslationkey2 VARCHAR(255),
  readallunknowndictionaries TINYINT(1),
  resolveunknownwordprovider VARCHAR(255),
  minservernmt INT,
  maxservernmt INT,
  locationsitenmt VARCHAR(255),
  alttrans INT,
  warningflag INT,
  domaincustomizationguidanceid INT,
  -- Training: Training, Training4
  standfordversion VARCHAR(255),
  KEY (domaincode)
);

CREATE TABLE accountuser (
  id INT AUTO_INCREMENT PRIMARY KEY,
  -- ProcessQueue2 (older layout): accountuser.accountuserid
  accountuserid INT AS (id) VIRTUAL,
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
  -- Engine assemblies: EngineAssembly
  sourcelanguage VARCHAR(50),
  targetlanguage VARCHAR(50),
  tempflag TINYINT(1) DEFAULT 0,
  defaulttopleveldomain INT,
  basiccustomization TINYINT(1),
  fullcustomization TINYINT(1),
  qualityimprovementplan TEXT,
  topleveldomaindesc TEXT,
  createddate DATETIME,
  createdby INT,
  updateddate DATETIME,
  updatedby INT,
  topleveldomaintype INT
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
  updatedby INT,
  overrideminservernmt INT,
  overridemaxservernmt INT
);

CREATE TABLE job (
  id INT AUTO_INCREMENT PRIMARY KEY,
  accountno INT,
  domaincode INT,
  languagepaircode INT,
  statuscode INT,
  updateddate DATETIME,
  -- Job queue: EventMonitor, Job3, Job4, Note4
  jobtypecode INT,
  retranslateparentid INT,
  clientref VARCHAR(255),
  clientmeta TEXT,
  priority INT,
  jobflags VARCHAR(255),
  retranslatecount INT,
  retrycount INT DEFAULT 0,
  projectno INT,
  sourcelanguagevariant VARCHAR(50),
  targetlanguagevariant VARCHAR(50),
  batchid INT,
  notecount INT,
  inputfilename VARCHAR(255),
  outputfilename VARCHAR(255),
  billable TINYINT(1),
  expirydate DATETIME,
  retranslateavailable TINYINT(1),
  lastaction TEXT,
  createddate DATETIME,
  createdby INT,
  assigneddate DATETIME,
  updatedby INT,
  versionno INT,
  capitalizeversionno INT,
  jobxml TEXT,
  retryjoberror INT,
  jobcategory INT
);

CREATE TABLE jobarchive (
  id INT PRIMARY KEY,
  accountno INT,
  domaincode INT,
  languagepaircode INT,
  statuscode INT,
  updateddate DATETIME,
  -- Job queue: EventMonitor, Job3, Job4, Note4
  jobtypecode INT,
  retranslateparentid INT,
  clientref VARCHAR(255),
  clientmeta TEXT,
  priority INT,
  jobflags VARCHAR(255),
  retranslatecount INT,
  retrycount INT DEFAULT 0,
  projectno INT,
  sourcelanguagevariant VARCHAR(50),
  targetlanguagevariant VARCHAR(50),
  batchid INT,
  notecount INT,
  inputfilename VARCHAR(255),
  outputfilename VARCHAR(255),
  billable TINYINT(1),
  expirydate DATETIME,
  retranslateavailable TINYINT(1),
  lastaction TEXT,
  createddate DATETIME,
  createdby INT,
  assigneddate DATETIME,
  updatedby INT,
  versionno INT,
  capitalizeversionno INT,
  jobxml TEXT,
  startdate DATETIME,
  enddate DATETIME,
  jobinfo TEXT,
  warningcount INT,
  hwarningcount INT,
  filesdeleted TINYINT(1) DEFAULT 0,
  retryjoberror INT,
  jobcategory INT,
  lastdownloaddate DATETIME
);

CREATE TABLE jobsummary (
  id INT PRIMARY KEY,
  sourcewordscount INT,
  -- Job queue: EventMonitor, Job3, Job4, Note4
  tucount INT,
  targetwordscount INT,
  unknownwordscounttotal INT,
  unknownwordscountunique INT,
  wordsperminute INT,
  startdate DATETIME,
  enddate DATETIME,
  txuUnknownResolved INT,
  jobinfo TEXT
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
  -- Engine assemblies: EngineAssembly
  domaincode INT,
  parentfolder VARCHAR(255),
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
  linkid INT,
  -- Job queue: EventMonitor, Job3, Job4, Note4
  title VARCHAR(255),
  body TEXT,
  private TINYINT(1),
  important TINYINT(1),
  includereport TINYINT(1),
  createddate DATETIME,
  createdby INT,
  updateddate DATETIME,
  updatedby INT
);

CREATE TABLE subdomainversion (
  id INT AUTO_INCREMENT PRIMARY KEY,
  domaincode INT,
  versionno INT,
  subdomainversionstatuscode INT,
  -- Engine assemblies: EngineAssembly
  processingsubmissiondate DATETIME,
  trainingsubmissiondate DATETIME,
  evaluationsubmissiondate DATETIME,
  releasedate DATETIME,
  includelanguagepairfoundationdata TINYINT(1),
  includedomainfoundationdata TINYINT(1),
  subdomainversiontypecode INT,
  description TEXT,
  includepreviousversiondata TINYINT(1),
  clientcataprovisioncompletetargetdate DATETIME,
  clientenginereleasetargetdate DATETIME,
  requiredbilingualsegments INT,
  requiredbilingualsourcewords INT,
  requiredbilingualtargetwords INT,
  requireddictionarysegments INT,
  requiredmonolingualurlcount INT,
  requiredmonolingualdatasize INT,
  lastchangedate DATETIME,
  lastpublicationdate DATETIME,
  publicationstatus VARCHAR(255),
  processingestimatedate DATETIME,
  processingcompletedate DATETIME,
  trainingestimatedate DATETIME,
  trainingcompletedate DATETIME,
  evaluationestimatedate DATETIME,
  evaluationcompletedate DATETIME,
  releaseestimatedate DATETIME,
  currentbilingualsegments INT,
  currentbilingualsourcewords INT,
  currentbilingualtargetwords INT,
  currentdictionarysegments INT,
  currentmonolingualurlcount INT,
  currentmonolingualdatasize INT,
  bleu DECIMAL(18,4),
  fileprocessstatus INT,
  fileprocesslastaction TEXT,
  smttraininglastaction TEXT,
  nmttraininglastaction TEXT,
  -- Training: Training, Training4
  capitalizeversionno INT,
  createddate DATETIME,
  createdby INT,
  updateddate DATETIME,
  updatedby INT
);

CREATE TABLE datacatalog (
  id INT PRIMARY KEY,
  accountno INT,
  -- Engine assemblies: EngineAssembly
  filename VARCHAR(255),
  filepath VARCHAR(1024),
  filesizek INT,
  `rows` INT,
  sourcewords INT,
  targetwords INT,
  comment TEXT,
  sourcelanguageabbreviation VARCHAR(50),
  sourcelanguagevariant VARCHAR(50),
  targetlanguageabbreviation VARCHAR(50),
  targetlanguagevariant VARCHAR(50),
  processdatastatus VARCHAR(10),
  datacatalogstatuscode INT,
  datacatalogfiletypecode INT,
  derivativeparentid INT,
  topderivativeparentid INT,
  createddate DATETIME,
  createdby INT,
  updateddate DATETIME,
  updatedby INT,
  datacatalogtype INT,
  metadata TEXT,
  processingdatatype VARCHAR(10),
  processlinkid INT,
  processlinkversionno INT,
  mergedidlist TEXT
);

CREATE TABLE subdomainversiondatacatalog (
  id INT AUTO_INCREMENT PRIMARY KEY,
  datacatalogid INT,
  subdomainversionid INT,
  mergedtargetlist TEXT
);

CREATE TABLE jobhousekeeping (
  id INT PRIMARY KEY,
  accountno INT,
  -- Job queue: EventMonitor, Job3, Job4, Note4
  jobtypecode INT,
  retranslateparentid INT,
  statuscode INT,
  priority INT,
  jobflags VARCHAR(255),
  retranslatecount INT,
  retrycount INT,
  projectno INT,
  languagepaircode INT,
  domaincode INT,
  sourcelanguagevariant VARCHAR(50),
  targetlanguagevariant VARCHAR(50),
  batchid INT,
  notecount INT,
  billable TINYINT(1),
  retranslateavailable TINYINT(1),
  startdate DATETIME,
  enddate DATETIME,
  expirydate DATETIME,
  warningcount INT,
  filesdeleted TINYINT(1) DEFAULT 0,
  lastaction TEXT,
  inputfile VARCHAR(255),
  outputfile VARCHAR(255),
  inputfile_deleteddate DATETIME,
  outputfile_deleteddate DATETIME,
  phrase TEXT,
  url VARCHAR(255),
  sourcewordscount INT,
  targetwordscount INT,
  tucount INT,
  wordsperminute INT,
  createddate DATETIME,
  createdby INT,
  assigneddate DATETIME,
  updateddate DATETIME,
  updatedby INT,
  inputfilename VARCHAR(255),
  outputfilename VARCHAR(255),
  versionno INT,
  capitalizeversionno INT
);

CREATE TABLE jobfiletype (
  jobfiletypename VARCHAR(255),
  runtimecustomization TINYINT(1),
  -- Job queue: EventMonitor, Job3, Job4, Note4
  jobfiletypecode INT,
  jobfiletypedesc VARCHAR(255),
  defaultname VARCHAR(255),
  seq INT,
  updateddate DATETIME,
  updatedby INT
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


-- Process queue, process scripts, crawler: ProcessQueue2, ProcessScript4, AOCrawler

CREATE TABLE processqueuetype (
  processqueuetypecode INT PRIMARY KEY,
  processqueuetype VARCHAR(255),
  processqueuetypedesc VARCHAR(255),
  processqueuetypeextension VARCHAR(50),
  disabled TINYINT(1) DEFAULT 0
);

-- The document types that ProcessQueue2.getQueueJobProperty names by code.
INSERT INTO processqueuetype (processqueuetypecode, processqueuetype, processqueuetypedesc, processqueuetypeextension, disabled) VALUES
  (1, 'XLIFF', 'XLIFF document', 'xlf', 0),
  (2, 'Word', 'Microsoft Word document', 'docx', 0),
  (3, 'Excel', 'Microsoft Excel workbook', 'xlsx', 0),
  (4, 'PowerPoint', 'Microsoft PowerPoint presentation', 'pptx', 0),
  (26, 'XML', 'XML document', 'xml', 0),
  (28, 'Single phrase', 'Single phrase', 'txt', 0),
  (29, 'HTML', 'HTML page', 'html', 0),
  (30, 'URL', 'Web page by URL', 'html', 0),
  (31, 'Plain text', 'Plain text document', 'txt', 0),
  (32, 'TMX', 'TMX translation memory', 'tmx', 0);

CREATE TABLE processqueuestatuscode (
  ProcessQueueStatusCode INT PRIMARY KEY,
  ProcessQueueStatusText VARCHAR(255),
  ProcessQueueStatusCodeDesc VARCHAR(255)
);

-- The statuses that ProcessQueue2 sets: new (and rerun) 0, deleted 7, suspended 8, cancelled 18.
INSERT INTO processqueuestatuscode (ProcessQueueStatusCode, ProcessQueueStatusText, ProcessQueueStatusCodeDesc) VALUES
  (0, 'Queued', 'Waiting to be processed'),
  (7, 'Deleted', 'Deleted by the user'),
  (8, 'Suspended', 'Suspended by the user'),
  (18, 'Cancelled', 'Cancelled by the user');

CREATE TABLE processqueue (
  id INT AUTO_INCREMENT PRIMARY KEY,
  processqueuetypecode INT,
  processqueuestatuscode INT,
  datetimeadded DATETIME,
  datetimeassigned DATETIME,
  datetimelastupdated DATETIME,
  priority INT,
  retry INT,
  retranslate INT,
  comment TEXT,
  keepunknowntag TINYINT(1),
  withsentencesegmentation TINYINT(1),
  logtranslationstep TINYINT(1),
  savetmx TINYINT(1),
  savetut TINYINT(1),
  customusertutags TINYINT(1),
  tagsnottoprocess TEXT,
  tagstoprocess TEXT,
  customtudelimiter VARCHAR(255),
  addedbymemberid INT,
  lastupdatedbymemberid INT,
  accountno INT,
  projectno INT,
  languagepaircode INT,
  domaincombinationcode INT
);

CREATE TABLE filetype (
  id INT PRIMARY KEY,
  filetypename VARCHAR(255)
);

-- The file types that ProcessQueue2.translation stores: input 1, output 2, custom files ptc 3,
-- ntt 4, rtg 5, pta 6, and the .tut 12 and .tmx 13 copies of the output.
INSERT INTO filetype (id, filetypename) VALUES
  (1, 'Input'), (2, 'Output'), (3, 'PTC'), (4, 'NTT'), (5, 'RTG'), (6, 'PTA'), (12, 'TUT'), (13, 'TMX');

CREATE TABLE processqueuejobfiles (
  id INT AUTO_INCREMENT PRIMARY KEY,
  filetypeid INT,
  processqueueid INT,
  data TEXT,
  comment TEXT,
  deleted TINYINT(1) DEFAULT 0,
  datetimeadded DATETIME
);

CREATE TABLE processqueuecustomfiles (
  id INT AUTO_INCREMENT PRIMARY KEY,
  processqueueid INT,
  filetypeid INT,
  data TEXT,
  datetimeadded DATETIME
);

CREATE TABLE processqueuelivelookup (
  processqueueid INT PRIMARY KEY,
  totalchildsteps INT,
  currentchildstep INT,
  currentsteptitle VARCHAR(255),
  tucount INT,
  currenttu INT,
  currentsteppercent INT,
  percentcomplete INT,
  wordcount INT,
  currentword INT,
  wordperminute INT,
  parentstep VARCHAR(255),
  translateerrortu INT,
  capitalizeerrortu INT,
  starttimetranslate DATETIME,
  starttimecapitalize DATETIME,
  endtimetranslate DATETIME,
  endtimecapitalize DATETIME,
  elapsedtime INT,
  estimatedtimeremaining INT,
  translateenginestatus VARCHAR(255),
  errormessage TEXT,
  datetimeadded DATETIME
);

CREATE TABLE domaincombination (
  code INT PRIMARY KEY,
  domaincombinationname VARCHAR(255),
  languagepaircode INT,
  truecase TINYINT(1),
  minserver INT,
  maxserver INT,
  serversegmentsize INT,
  reorder TINYINT(1),
  decompound TINYINT(1),
  aoeosao TINYINT(1)
);

CREATE TABLE processscript (
  id INT AUTO_INCREMENT PRIMARY KEY,
  scriptname VARCHAR(255),
  description TEXT,
  processscripttypecode INT,
  processscriptsubtypecode INT,
  processstatuscode INT,
  activeversionno INT,
  comment TEXT,
  publish TINYINT(1),
  createddate DATETIME,
  createdby INT,
  updateddate DATETIME,
  updatedby INT
);

CREATE TABLE processscriptversion (
  id INT AUTO_INCREMENT PRIMARY KEY,
  processscriptid INT,
  versionno INT,
  processstatuscode INT,
  scriptdata MEDIUMTEXT,
  comment TEXT,
  createddate DATETIME,
  createdby INT,
  updateddate DATETIME,
  updatedby INT
);

CREATE TABLE processscripttype (
  processscripttypecode INT PRIMARY KEY,
  processscripttypename VARCHAR(255)
);

CREATE TABLE processscriptsubtype (
  processscriptsubtypecode INT PRIMARY KEY,
  processscriptsubtypename VARCHAR(255)
);

CREATE TABLE processscriptstatus (
  processscriptstatuscode INT PRIMARY KEY,
  processscriptstatusname VARCHAR(255)
);

CREATE TABLE processscriptversionstatus (
  processscriptversionstatuscode INT PRIMARY KEY,
  processscriptversionstatusname VARCHAR(255)
);

-- The version statuses that ProcessScript4 sets: offline 1, online 2.
INSERT INTO processscriptversionstatus (processscriptversionstatuscode, processscriptversionstatusname) VALUES
  (1, 'Offline'), (2, 'Online');

-- Crawler tables (connection "AOCrawler"). AOCrawler reads the columns by their labels
-- (ID, AccountNo, DomainCode, DomainVersionID, SeqNum), so they keep this case.

CREATE TABLE crawlconfig (
  ID INT AUTO_INCREMENT PRIMARY KEY,
  ConfigName VARCHAR(255),
  AccountNo INT,
  DomainCode INT,
  DomainVersionID INT
);

CREATE TABLE crawljobstatus (
  StatusCode INT PRIMARY KEY,
  StatusName VARCHAR(255)
);

CREATE TABLE crawljobs (
  ID INT AUTO_INCREMENT PRIMARY KEY,
  CrawlConfigID INT,
  AccountNo INT,
  DomainCode INT,
  DomainVersionID INT,
  JobStatus INT,
  SeqNum INT
);

CREATE TABLE crawlconfigadvschedule (
  ID INT AUTO_INCREMENT PRIMARY KEY,
  CrawlConfigID INT,
  ScheduleName VARCHAR(255)
);


-- Engine assemblies: EngineAssembly

CREATE TABLE engineassembly (
  id INT AUTO_INCREMENT PRIMARY KEY,
  accountno INT,
  domaincode INT,
  versionno INT,
  status VARCHAR(255),
  templateengineassemblyid INT,
  recaserdomaincode INT,
  truecasesource TINYINT(1),
  truecasesourcelastchangedate DATETIME,
  truecasetarget TINYINT(1),
  truecasetargetlastchangedate DATETIME,
  lowercasesource TINYINT(1),
  lowercasesourcelastchangedate DATETIME,
  lowercasetarget TINYINT(1),
  lowercasetargetlastchangedate DATETIME,
  decompounding TINYINT(1),
  decompoundinglastchangedate DATETIME,
  syntaxparser TINYINT(1),
  syntaxparserlastchangedate DATETIME,
  reordering TINYINT(1),
  reorderinglastchangedate DATETIME,
  recasing TINYINT(1),
  recasinglastchangedate DATETIME,
  sourceconfidence TINYINT(1),
  sourceconfidencelastchangedate DATETIME,
  comment TEXT,
  assemblyconfigxml TEXT,
  advancedsettingsxml TEXT,
  evaluatedistortions TINYINT(1),
  distortions TEXT,
  distortionresults TEXT,
  tuningalgorithm VARCHAR(255),
  languagepairspecificpruning TINYINT(1),
  decodertype VARCHAR(255),
  nmtdecoder INT,
  nmthybridflag TINYINT(1),
  minmemory INT,
  serversegmentsize INT,
  decodertimeout VARCHAR(255),
  minserver INT,
  maxserver INT,
  locationsite VARCHAR(255),
  alignmentmethod INT,
  minservernmt INT,
  maxservernmt INT,
  locationsitenmt VARCHAR(255),
  minlengthnmt INT,
  qualitythresholdnmt VARCHAR(255),
  nmtbiasweight VARCHAR(255),
  -- Training: Training, Training4
  nmtadvancedsettingsxml TEXT,
  custompruningscript VARCHAR(1024),
  datesubmittedtotrain DATETIME,
  lastchangedate DATETIME,
  createddate DATETIME,
  createdby INT,
  updateddate DATETIME,
  updatedby INT
);

CREATE TABLE engineassemblydatagroups (
  id INT AUTO_INCREMENT PRIMARY KEY,
  engineassemblyid INT,
  groupname VARCHAR(255),
  groupid VARCHAR(255),
  groupdescription TEXT,
  grouptype INT,
  domaincode INT,
  versionno INT,
  foundation TINYINT(1) DEFAULT 0,
  phrasetableoptions TEXT,
  phrasetablelastchangedate DATETIME,
  phrasetabledatapreparationstartdate DATETIME,
  phrasetabledatapreparationenddate DATETIME,
  phrasetabletrainingstartdate DATETIME,
  phrasetabletrainingenddate DATETIME,
  phrasetabledatapreparationstatus INT,
  phrasetabletrainingstatus INT,
  phrasetabledatapreparationjobid INT,
  phrasetabletrainingjobid INT,
  languagemodelparentid INT,
  languagemodeloptions TEXT,
  languagemodellastchangedate DATETIME,
  languagemodeldatapreparationstartdate DATETIME,
  languagemodeldatapreparationenddate DATETIME,
  languagemodeltrainingstartdate DATETIME,
  languagemodeltrainingenddate DATETIME,
  languagemodeldatapreparationstatus INT,
  languagemodeltrainingstatus INT,
  languagemodeldatapreparationjobid INT,
  languagemodeltrainingjobid INT,
  createddate DATETIME,
  createdby INT,
  updateddate DATETIME,
  updatedby INT
);

CREATE TABLE datagroupfilejoin (
  id INT AUTO_INCREMENT PRIMARY KEY,
  datagroupid INT,
  fileid INT,
  phrasepairmultiplier INT,
  phrasepairmultiplierlastchangedate DATETIME,
  languagemodelmultiplier INT,
  languagemodelmultiplierlastchangedate DATETIME,
  backoffmultiplier INT
);

CREATE TABLE datacatalogtags (
  id INT AUTO_INCREMENT PRIMARY KEY,
  datacatalogid INT,
  tag VARCHAR(255)
);

CREATE TABLE datacatalogfiletype (
  datacatalogfiletypecode INT PRIMARY KEY,
  datacatalogfiletypename VARCHAR(255),
  datacatalogfiletypedesc VARCHAR(255),
  parentdatacatalogfiletypecode INT
);

CREATE TABLE subdomainversionstatus (
  subdomainversionstatuscode INT PRIMARY KEY,
  subdomainversionstatusname VARCHAR(255),
  subdomainversionstatusdesc VARCHAR(255),
  sequence INT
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
  deployed TINYINT(1),
  disabled TINYINT(1) DEFAULT 0,
  createddate DATETIME,
  createdby INT,
  updateddate DATETIME,
  updatedby INT
);

CREATE TABLE enginepublication (
  id INT AUTO_INCREMENT PRIMARY KEY,
  engineassemblyid INT,
  componenttype INT,
  server VARCHAR(255),
  username VARCHAR(255),
  password VARCHAR(255),
  datapath VARCHAR(1024),
  status VARCHAR(255),
  publicationdata TEXT
);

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
  evaluatedistortions TINYINT(1),
  distortions TEXT,
  distortionresults TEXT,
  tuningalgorithm VARCHAR(255),
  languagepairspecificpruning TINYINT(1),
  createddate DATETIME,
  createdby INT,
  updateddate DATETIME,
  updatedby INT
);

CREATE TABLE templateengineassemblydatagroups (
  id INT AUTO_INCREMENT PRIMARY KEY,
  templateengineassemblyid INT,
  groupname VARCHAR(255),
  groupid VARCHAR(255),
  groupdescription TEXT,
  grouptype INT,
  foundation TINYINT(1) DEFAULT 0,
  phrasetableoptions TEXT,
  languagemodelparentid INT,
  languagemodeloptions TEXT,
  createddate DATETIME,
  createdby INT,
  updateddate DATETIME,
  updatedby INT
);

CREATE TABLE templatedatagroupfilejoin (
  id INT AUTO_INCREMENT PRIMARY KEY,
  templatedatagroupid INT,
  fileid INT,
  phrasepairmultiplier INT,
  languagemodelmultiplier INT,
  backoffmultiplier INT
);

CREATE TABLE templateenginepublication (
  id INT AUTO_INCREMENT PRIMARY KEY,
  templateengineassemblyid INT,
  componenttype INT,
  server VARCHAR(255),
  username VARCHAR(255),
  password VARCHAR(255),
  datapath VARCHAR(1024),
  status VARCHAR(255),
  publicationdata TEXT
);

CREATE TABLE languagepairdefaultini (
  id INT AUTO_INCREMENT PRIMARY KEY,
  sourcelanguage VARCHAR(50),
  targetlanguage VARCHAR(50),
  defaultini TEXT,
  createddate DATETIME,
  createdby INT,
  updateddate DATETIME,
  updatedby INT
);


-- Job queue: EventMonitor, Job3, Job4, Note4 (the columns they add to job, jobarchive, jobsummary,
-- jobhousekeeping, jobfiletype and note stand in those tables above)

CREATE TABLE status (
  statuscode INT PRIMARY KEY,
  statusname VARCHAR(255),
  statusdesc VARCHAR(255)
);

CREATE TABLE jobtype (
  jobtypecode INT PRIMARY KEY,
  jobtypename VARCHAR(255),
  jobtypedesc VARCHAR(255),
  processscriptid INT,
  jobtypeflag VARCHAR(255),
  disabled TINYINT(1) DEFAULT 0,
  jobtypeextension VARCHAR(255),
  outputextension VARCHAR(255)
);

CREATE TABLE jobactive (
  id INT PRIMARY KEY,
  statuscode INT,
  startdate DATETIME,
  enddate DATETIME,
  updateddate DATETIME
);

CREATE TABLE jobfile (
  id INT AUTO_INCREMENT PRIMARY KEY,
  jobid INT,
  jobfiletypecode INT,
  filename VARCHAR(255),
  description VARCHAR(255),
  deleteddate DATETIME,
  fileseq INT,
  createddate DATETIME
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

CREATE TABLE score (
  id INT AUTO_INCREMENT PRIMARY KEY,
  jobid INT,
  domaincode INT,
  score DECIMAL(18,4),
  accountno VARCHAR(50),
  tucount VARCHAR(50),
  wordcount VARCHAR(50),
  createddate DATETIME,
  createdby INT
);

CREATE TABLE eventtype (
  eventtypecode INT PRIMARY KEY,
  eventtypename VARCHAR(255),
  eventdisplayname VARCHAR(255),
  eventnamealias VARCHAR(255),
  description TEXT,
  processscriptid INT,
  overridedefaultprocessscriptversionno INT,
  maxrunningprocess INT,
  -- Training: Training, Training4
  processtype INT
);

CREATE TABLE event (
  id INT AUTO_INCREMENT PRIMARY KEY,
  eventtypecode INT,
  statuscode INT,
  priority INT,
  eventargs TEXT,
  accountno INT,
  projectno INT,
  engineassemblyid INT,
  dataid INT,
  userid INT,
  retrycount INT DEFAULT 0,
  lastaction TEXT,
  createddate DATETIME,
  createdby INT,
  assigneddate DATETIME,
  updateddate DATETIME,
  updatedby INT
);

CREATE TABLE eventactive (
  id INT PRIMARY KEY,
  statuscode INT,
  startdate DATETIME,
  enddate DATETIME,
  updateddate DATETIME
);

CREATE TABLE eventarchive (
  id INT PRIMARY KEY,
  eventtypecode INT,
  statuscode INT,
  priority INT,
  eventargs TEXT,
  accountno INT,
  projectno INT,
  engineassemblyid INT,
  dataid INT,
  retrycount INT,
  startdate DATETIME,
  enddate DATETIME,
  lastaction TEXT,
  createddate DATETIME,
  createdby INT,
  assigneddate DATETIME,
  updateddate DATETIME,
  updatedby INT
);

CREATE TABLE noteattachment (
  id INT AUTO_INCREMENT PRIMARY KEY,
  noteid INT,
  filename VARCHAR(255),
  comment VARCHAR(255),
  downloadcount INT,
  filesize INT,
  filedeleted TINYINT(1) DEFAULT 0,
  createddate DATETIME,
  createdby INT,
  updateddate DATETIME,
  updatedby INT
);

CREATE TABLE noteactivity (
  id INT AUTO_INCREMENT PRIMARY KEY,
  noteid INT,
  noteattachmentid INT,
  activitytypecode INT,
  createddate DATETIME,
  createdby INT
);

CREATE TABLE notetype (
  notetypecode INT PRIMARY KEY,
  notetypename VARCHAR(255)
);
INSERT INTO notetype (notetypecode, notetypename) VALUES (1, 'Account'), (2, 'User'), (3, 'Process script'),
  (4, 'Contact'), (5, 'Project'), (7, 'Domain'), (8, 'Top-level domain'), (9, 'Subdomain version');

CREATE TABLE activitytype (
  activitytypecode INT PRIMARY KEY,
  activitytypename VARCHAR(255)
);
INSERT INTO activitytype (activitytypecode, activitytypename) VALUES (1, 'View'), (2, 'Edit'), (4, 'Create attachment'),
  (5, 'Download');


-- Projects: Project4 (P9..P17)

CREATE TABLE subdomaintags (
  id INT AUTO_INCREMENT PRIMARY KEY,
  domaincode INT,
  tag VARCHAR(255)
);

CREATE TABLE subdomainversiontype (
  subdomainversiontypecode INT PRIMARY KEY,
  subdomainversiontypename VARCHAR(255),
  subdomainversiontypedesc VARCHAR(255)
);

INSERT INTO subdomainversionstatus (subdomainversionstatuscode, subdomainversionstatusname, sequence) VALUES
  (1, 'Preparation', 1), (11, 'Processing', 2), (2, 'Processing', 3), (4, 'Training', 4),
  (6, 'Diagnostic', 5), (7, 'Production', 6), (8, 'Hidden', 7);
-- updateSubDomainVersionStatus also stamps codes 3 (processing complete) and 5 (training complete).
INSERT INTO subdomainversionstatus (subdomainversionstatuscode, subdomainversionstatusname, sequence) VALUES
  (3, 'Processed', 3), (5, 'Evaluation', 4);

CREATE TABLE subdomainversiondefaults (
  id INT AUTO_INCREMENT PRIMARY KEY,
  subdomainversiontypecode INT,
  accountno INT,
  languagepaircode INT,
  requiredbilingualsegments INT,
  requiredbilingualsourcewords INT,
  requiredbilingualtargetwords INT,
  requireddictionarysegments INT,
  requiredmonolingualurlcount INT,
  requiredmonolingualdatasize INT
);

CREATE TABLE domainjobpackage (
  id INT AUTO_INCREMENT PRIMARY KEY,
  domaincode INT,
  versionno INT,
  packagestatus INT
);

INSERT INTO datacatalogfiletype (datacatalogfiletypecode, datacatalogfiletypename, parentdatacatalogfiletypecode) VALUES
  (8, 'Bilingual', NULL), (9, 'Bilingual corpus', 8), (10, 'Dictionary', 8),
  (11, 'Monolingual', NULL), (12, 'Monolingual corpus', 11), (13, 'Monolingual URL list', 11);

CREATE TABLE datacatalogstatus (
  datacatalogstatuscode INT PRIMARY KEY,
  datacatalogstatusname VARCHAR(255)
);

INSERT INTO datacatalogstatus (datacatalogstatuscode, datacatalogstatusname) VALUES
  (1, 'Finished'), (3, 'Deleted'), (4, 'Queued'), (5, 'Processing'), (6, 'Error');

CREATE TABLE processtool (
  id INT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255),
  description TEXT
);

CREATE TABLE processscriptdatacatalog (
  id INT AUTO_INCREMENT PRIMARY KEY,
  processscriptid INT,
  datacatalogfiletypecode INT
);

CREATE TABLE processdatacatalog (
  id INT AUTO_INCREMENT PRIMARY KEY,
  processtype INT,
  linkid INT,
  datacatalogfiletypecode INT
);

-- Job status codes: 0, 1 and 8 stay in job; 2, 7, 9, 10 and 18 are archived (Job2.getTableNameByStatus).
INSERT INTO status (statuscode, statusname) VALUES (0, 'Queued'), (1, 'Processing'), (2, 'Completed'), (7, 'Deleted'),
  (8, 'Suspended'), (9, 'Error'), (10, 'Stopped'), (18, 'Cancelled');

-- Job types named by Job2.getJobProperty's documenttype.
INSERT INTO jobtype (jobtypecode, jobtypename) VALUES (1, 'xliff'), (2, 'msword'), (3, 'msexcel'), (4, 'mspowerpoint'),
  (26, 'xml'), (28, 'singlephrase'), (29, 'html'), (30, 'url'), (31, 'plaintext'), (32, 'tmx'), (34, 'passthrough');

-- Job file types written by Job2 (1 input, 2 output, 3-5 tut/tmx/xliff, 6-9 ptc/ntt/glo/pta lists, 24 html, 25 text);
-- the lists are run-time customizations with a default file name.
INSERT INTO jobfiletype (jobfiletypecode, jobfiletypename, runtimecustomization, defaultname, seq) VALUES
  (1, 'Input', 0, NULL, 1), (2, 'Output', 0, NULL, 2), (3, 'tut', 0, NULL, NULL), (4, 'tmx', 0, NULL, NULL), (5, 'xliff', 0, NULL, NULL),
  (6, 'ptc', 1, 'default', NULL), (7, 'ntt', 1, 'default', NULL), (8, 'glo', 1, 'default', NULL), (9, 'pta', 1, 'default', NULL),
  (24, 'html', 0, NULL, NULL), (25, 'text', 0, NULL, NULL);

-- Default translation server range "min,max" read by Job2.getJobProperty(Realtime) (getDefaultMinMaxServer).
INSERT INTO generallookup (lookupkey, lookupvalue) VALUES ('TranslationServerArgument', '1,4'), ('TranslationServerArgumentNMT', '1,2');


-- Projects: Project4 (P1..P8)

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

CREATE TABLE domaincustomizationguidancequality (
  domaincustomizationguidancequalitycode INT PRIMARY KEY,
  domaincustomizationguidancequalityname VARCHAR(255),
  domaincustomizationguidancequalitydesc VARCHAR(255)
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


-- Training: Training, Training4 (the training-server pool; the columns they add to domain,
-- engineassembly and eventtype stand in those tables above)

CREATE TABLE trainingserver (
  id INT AUTO_INCREMENT PRIMARY KEY,
  serverip VARCHAR(255),
  decodertype VARCHAR(255),
  statuscode INT,
  domaincode INT,
  versionno INT,
  description TEXT,
  disabled TINYINT(1) DEFAULT 0,
  updateddate DATETIME
);
