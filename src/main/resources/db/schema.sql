-- Database of the servers and the web tier (MariaDB). Table names are written in lower case and
-- the server runs with lower_case_table_names=1, because the queries spell them in mixed case.
-- Every statement may run again on a loaded database.

-- ===== Servers (database central, connection server, registration, monitoring) =====
CREATE TABLE IF NOT EXISTS heartbeat (name VARCHAR(64) NOT NULL PRIMARY KEY);
INSERT IGNORE INTO heartbeat (name) VALUES ('heartbeat');

CREATE TABLE IF NOT EXISTS useritem (
  useritemid INT NOT NULL PRIMARY KEY,
  username VARCHAR(255), password VARCHAR(255), firstname VARCHAR(255), lastname VARCHAR(255),
  email VARCHAR(255), versionnumber INT NOT NULL DEFAULT 0, canid INT, connectionid INT,
  csname VARCHAR(255), port INT, authcode INT, keyid INT, attributesxml TEXT, status INT NOT NULL DEFAULT 0);

CREATE TABLE IF NOT EXISTS node (
  nodeid INT NOT NULL PRIMARY KEY, ownerid INT, versionnumber INT NOT NULL DEFAULT 0, name VARCHAR(255),
  description VARCHAR(255), flags INT NOT NULL DEFAULT 0, attributesxml TEXT, connecteduseritemid INT,
  connectionid INT, authcode INT);

CREATE TABLE IF NOT EXISTS deviceitem (
  deviceitemid INT NOT NULL PRIMARY KEY, devicetype INT, nodeid INT, name VARCHAR(255),
  description VARCHAR(255), flags INT NOT NULL DEFAULT 0, properties TEXT);

CREATE TABLE IF NOT EXISTS grantitem (
  grantitemid INT NOT NULL PRIMARY KEY, useritemid INT, deviceitemid INT, attributesxml TEXT, status INT);

CREATE TABLE IF NOT EXISTS grantpermission (
  grantpermissionid INT NOT NULL PRIMARY KEY, grantitemid INT, permissioncode INT);

CREATE TABLE IF NOT EXISTS note (
  noteid INT NOT NULL PRIMARY KEY, useritemid INT, creationtime BIGINT, notetype INT, priority INT,
  bodyhtml TEXT, attributesxml TEXT, status INT, parentnoteid INT);

CREATE TABLE IF NOT EXISTS connectionserver (
  connectionserverid INT NOT NULL PRIMARY KEY, name VARCHAR(255), ipaddress VARCHAR(64),
  localipaddress VARCHAR(64), port INT, isoperational INT NOT NULL DEFAULT 1, maxpowerunits INT NOT NULL DEFAULT 1);

CREATE TABLE IF NOT EXISTS cantype (
  cantypeid INT NOT NULL PRIMARY KEY, internalserverclassname VARCHAR(255), asmname VARCHAR(255), keytypeid INT);

CREATE TABLE IF NOT EXISTS canusertype (canusertypeid INT NOT NULL PRIMARY KEY, cantypeid INT);

CREATE TABLE IF NOT EXISTS can (
  canid INT NOT NULL PRIMARY KEY, cantypeid INT, connectionserverid INT, keyid INT);

CREATE TABLE IF NOT EXISTS connection (
  connectionid BIGINT NOT NULL PRIMARY KEY, authcode INT, canid INT, canusertypeid INT, labuseauthid INT,
  username VARCHAR(255), starttime BIGINT, duration BIGINT, connectionindex INT, isonline INT);

CREATE TABLE IF NOT EXISTS keytype (
  keytypeid INT NOT NULL PRIMARY KEY, cipheralgorithm VARCHAR(64), messagedigest VARCHAR(64), padding VARCHAR(64),
  modename VARCHAR(64), messagedigestlength INT, keybytelength INT, keyspeclength INT);

CREATE TABLE IF NOT EXISTS keyitem (
  keyid INT NOT NULL PRIMARY KEY, keytypeid INT, keybytedata TEXT, keyspecdata TEXT);

CREATE TABLE IF NOT EXISTS testdb (id INT, cnt INT, msg VARCHAR(255));

CREATE TABLE IF NOT EXISTS pm_systemcounters (
  timestamp DATETIME, connectionserverid INT, pct_processor_time INT, mem_usage INT,
  bytes_received_per_sec INT, bytes_sent_per_sec INT, uptime INT);

CREATE TABLE IF NOT EXISTS pm_processcounters (
  timestamp DATETIME, connectionserverid INT, processtypeid INT, pct_processor_time INT, mem_usage INT,
  vmem_usage INT, thread_count INT, handle_count INT, io_read_bytes_per_sec INT, io_write_bytes_per_sec INT,
  elapsed_time INT);

CREATE TABLE IF NOT EXISTS pm_connectionservercounters (
  timestamp DATETIME, connectionserverid INT, total_bytes_received BIGINT, total_bytes_sent BIGINT,
  connection_count INT, can_count INT, time_interval BIGINT);

CREATE TABLE IF NOT EXISTS pm_connectioncounters (
  timestamp DATETIME, connectionserverid INT, connectiontypeid INT, connectionid INT, canid INT,
  time_interval BIGINT, bytes_received BIGINT, bytes_sent BIGINT);
-- ===== end of the servers' tables =====

-- ===== Web tier (sign-in, sign-up, billing data, messages and mail) =====
CREATE TABLE IF NOT EXISTS idsequence (id INT NOT NULL AUTO_INCREMENT PRIMARY KEY) AUTO_INCREMENT=100000;
ALTER TABLE useritem ADD COLUMN IF NOT EXISTS phonenumber VARCHAR(64), ADD COLUMN IF NOT EXISTS maxnodecount INT,
  ADD COLUMN IF NOT EXISTS maxpermissioncount INT, ADD COLUMN IF NOT EXISTS allowemails VARCHAR(8),
  ADD COLUMN IF NOT EXISTS locale VARCHAR(32), ADD COLUMN IF NOT EXISTS unverifiedemail VARCHAR(255),
  ADD COLUMN IF NOT EXISTS expiration BIGINT, ADD COLUMN IF NOT EXISTS signup2_visited INT NOT NULL DEFAULT 0,
  ADD COLUMN IF NOT EXISTS emailoptout VARCHAR(8), ADD COLUMN IF NOT EXISTS mionetoptout VARCHAR(8),
  ADD COLUMN IF NOT EXISTS paymessageoptout VARCHAR(8), ADD COLUMN IF NOT EXISTS sfusername VARCHAR(255),
  ADD COLUMN IF NOT EXISTS sfcontactid VARCHAR(255), ADD COLUMN IF NOT EXISTS sfcssid VARCHAR(255),
  ADD COLUMN IF NOT EXISTS numcomputer VARCHAR(64), ADD COLUMN IF NOT EXISTS occupation VARCHAR(64),
  ADD COLUMN IF NOT EXISTS companytype VARCHAR(64), ADD COLUMN IF NOT EXISTS numemplocal VARCHAR(64),
  ADD COLUMN IF NOT EXISTS numemptotal VARCHAR(64), ADD COLUMN IF NOT EXISTS agegroup VARCHAR(64),
  ADD COLUMN IF NOT EXISTS gender VARCHAR(16), ADD COLUMN IF NOT EXISTS country VARCHAR(64),
  ADD COLUMN IF NOT EXISTS zipcode VARCHAR(32), ADD COLUMN IF NOT EXISTS media VARCHAR(64);
-- passwords compare with their case
ALTER TABLE useritem MODIFY password VARCHAR(255) CHARACTER SET utf8mb4 COLLATE utf8mb4_bin;
CREATE TABLE IF NOT EXISTS properties (propertyname VARCHAR(128) NOT NULL PRIMARY KEY, value TEXT);
CREATE TABLE IF NOT EXISTS userreferralinfo (
  useritemid INT NOT NULL PRIMARY KEY, referral INT, allianceid VARCHAR(32) NOT NULL DEFAULT '', generation INT, signupdate BIGINT);
CREATE TABLE IF NOT EXISTS usersubscriptioninfo (
  subscriptionid INT NOT NULL AUTO_INCREMENT PRIMARY KEY, useritemid INT, paymentoptionid INT, couponcode VARCHAR(64),
  comment1 VARCHAR(255), comment2 VARCHAR(255), subscriptiondate VARCHAR(32), cancellationdate VARCHAR(32));
CREATE TABLE IF NOT EXISTS billinginfo (
  billinginfoid INT NOT NULL AUTO_INCREMENT PRIMARY KEY, subscriptionid INT, address VARCHAR(255), city VARCHAR(64),
  state VARCHAR(64), zipcode VARCHAR(32), country VARCHAR(64), phonenumber VARCHAR(64), faxnumber VARCHAR(64),
  nameoncard VARCHAR(255), ccexpireyear VARCHAR(8), ccexpiremonth VARCHAR(8), cctype VARCHAR(32), ccnum VARCHAR(64),
  timestamp TIMESTAMP NULL DEFAULT CURRENT_TIMESTAMP);
CREATE TABLE IF NOT EXISTS transactioninfo (
  transactioninfoid INT NOT NULL AUTO_INCREMENT PRIMARY KEY, trxtype VARCHAR(16), action VARCHAR(16), result VARCHAR(32),
  rpref VARCHAR(64), amount DOUBLE, respmsg VARCHAR(255), profileid VARCHAR(64), authcode VARCHAR(64), avsaddr VARCHAR(8),
  avszip VARCHAR(8), cvv2match VARCHAR(8), trxpnref VARCHAR(64), trxresult VARCHAR(32), trxrespmsg VARCHAR(255),
  billingemail VARCHAR(255), optiontrxtype VARCHAR(16), optiontrxamt DOUBLE, address VARCHAR(255), city VARCHAR(64),
  zip VARCHAR(32), tendertype VARCHAR(16), name VARCHAR(255), ccnum VARCHAR(64), expires VARCHAR(16),
  paymentnumber VARCHAR(16), paymenttype VARCHAR(16), subscriptionid INT, billinginfoid INT,
  timestamp TIMESTAMP NULL DEFAULT CURRENT_TIMESTAMP);
CREATE TABLE IF NOT EXISTS paymentoptions (
  paymentoptionid INT NOT NULL PRIMARY KEY, productid INT, optionname VARCHAR(64), price DOUBLE, euprice DOUBLE,
  externalid BIGINT, initialcharge DOUBLE, initialterm INT, billingcycle VARCHAR(16), cycleinmonth INT);
CREATE TABLE IF NOT EXISTS products (productid INT NOT NULL PRIMARY KEY, description VARCHAR(255));
CREATE TABLE IF NOT EXISTS recurringprofiles (
  profileid VARCHAR(64) NOT NULL PRIMARY KEY, subscriptionid INT, start DATETIME, period VARCHAR(16), term INT);
CREATE TABLE IF NOT EXISTS productusage (productusageid VARCHAR(32) NOT NULL PRIMARY KEY, description VARCHAR(255));
CREATE TABLE IF NOT EXISTS userusage (useritemid INT, productusageid VARCHAR(32));
CREATE TABLE IF NOT EXISTS userdownloadlog (useritemid INT, timestamp TIMESTAMP NULL DEFAULT CURRENT_TIMESTAMP);
CREATE TABLE IF NOT EXISTS userrequest (
  requestid INT NOT NULL AUTO_INCREMENT PRIMARY KEY, requesttype VARCHAR(64), useritemid INT, timestamp DATETIME);
CREATE TRIGGER IF NOT EXISTS userrequest_time BEFORE INSERT ON userrequest FOR EACH ROW SET NEW.timestamp = COALESCE(NEW.timestamp, NOW());
CREATE TABLE IF NOT EXISTS usertype (
  usertypeid INT NOT NULL PRIMARY KEY, usertypename VARCHAR(64), password VARCHAR(255), levelid INT, subjecttype INT);
CREATE TABLE IF NOT EXISTS levellist (levelid INT NOT NULL PRIMARY KEY, levelname VARCHAR(64));
CREATE TABLE IF NOT EXISTS userperson (username VARCHAR(255) NOT NULL PRIMARY KEY, timezone VARCHAR(64), preferredname VARCHAR(255));
CREATE TABLE IF NOT EXISTS adminusertype (useritemid INT NOT NULL, admintypeid INT NOT NULL, PRIMARY KEY (useritemid, admintypeid));
CREATE TABLE IF NOT EXISTS userdelivery (
  userdeliveryid INT NOT NULL AUTO_INCREMENT PRIMARY KEY, type VARCHAR(64), useritemid INT NOT NULL DEFAULT 0,
  messagegrantid INT NOT NULL DEFAULT 0, status INT NOT NULL DEFAULT 0, deliverydate VARCHAR(32));
CREATE TABLE IF NOT EXISTS messageset (
  messagesetid INT NOT NULL AUTO_INCREMENT PRIMARY KEY, userwhereclause TEXT, description TEXT, weight INT NOT NULL DEFAULT 0,
  code VARCHAR(64));
CREATE TABLE IF NOT EXISTS messagemember (
  messagememberid INT NOT NULL AUTO_INCREMENT PRIMARY KEY, messagesetid INT, name VARCHAR(255), weight INT NOT NULL DEFAULT 1,
  allianceids VARCHAR(255));
CREATE TABLE IF NOT EXISTS messagetext (
  messagetextid INT NOT NULL AUTO_INCREMENT PRIMARY KEY, messagememberid INT, messagekey VARCHAR(32), text TEXT,
  title VARCHAR(255), comment VARCHAR(255));
CREATE TABLE IF NOT EXISTS messagescheduleddelivery (
  messagescheduleddeliveryid INT NOT NULL AUTO_INCREMENT PRIMARY KEY, messagesetid INT, daytype INT, isenabled INT NOT NULL DEFAULT 1,
  deliverytype INT NOT NULL DEFAULT 0, days INT NOT NULL DEFAULT 0, startdate VARCHAR(32));
CREATE TABLE IF NOT EXISTS messagegrant (
  messagegrantid INT NOT NULL AUTO_INCREMENT PRIMARY KEY, messagesetid INT, deviceitemid INT NOT NULL DEFAULT 0,
  permissions INT NOT NULL DEFAULT 0, personalmessage TEXT, grantperiod INT NOT NULL DEFAULT 0);
CREATE TABLE IF NOT EXISTS messagehistory (
  messagehistoryid BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY, messagetextid INT, messagememberid INT, messagesetid INT,
  messagegrantid INT, timestampsent BIGINT, useritemid INT, messagebatchid INT, marketingurlid INT, timestampclicked BIGINT,
  timestampimgviewed BIGINT, productidpaid INT, timestamppaid BIGINT);
CREATE TABLE IF NOT EXISTS releases (
  releaseid INT NOT NULL AUTO_INCREMENT PRIMARY KEY, releasetype VARCHAR(64), version VARCHAR(32), filepath VARCHAR(255),
  enteredon DATETIME);
CREATE TABLE IF NOT EXISTS virtualuseritem (userid BIGINT NOT NULL PRIMARY KEY, `address` VARCHAR(255), `avatarUrl` VARCHAR(255), `comments` VARCHAR(255), `company` VARCHAR(255), `country` VARCHAR(255), `currency` VARCHAR(255), `department` VARCHAR(255), `displayName` VARCHAR(255), `email` VARCHAR(255), `firstName` VARCHAR(255), `language` VARCHAR(255), `lastName` VARCHAR(255), `location` VARCHAR(255), `nickname` VARCHAR(255), `notes` VARCHAR(255), `region` VARCHAR(255), `title` VARCHAR(255), `token` VARCHAR(255), `website` VARCHAR(255), `active` BOOLEAN, `blocked` BOOLEAN, `deleted` BOOLEAN, `premium` BOOLEAN, `verified` BOOLEAN, `creditLimit` INT, `creditUsed` INT, `status` INT, `rating` FLOAT, `billingCycle` BIGINT, `childCount` BIGINT, `createdAt` BIGINT, `expireTime` BIGINT, `firstSeen` BIGINT, `groupId` BIGINT, `inviteTime` BIGINT, `languageId` BIGINT, `lastLoginTime` BIGINT, `lastReminder` BIGINT, `lastSeen` BIGINT, `lastUpdate` BIGINT, `level` BIGINT, `limitTime` BIGINT, `localeId` BIGINT, `maxQuota` BIGINT, `nextReminder` BIGINT, `offset` BIGINT, `ownerId` BIGINT, `parentId` BIGINT, `planId` BIGINT, `priority` BIGINT, `quota` BIGINT, `rank` BIGINT, `reminderTime` BIGINT, `renewalDate` BIGINT, `retryCount` BIGINT, `revision` BIGINT, `score` BIGINT, `seatCount` BIGINT, `sequence` BIGINT, `siblingOrder` BIGINT, `storageLimit` BIGINT, `storageUsed` BIGINT, `subgroupId` BIGINT, `syncTime` BIGINT, `timeout` BIGINT, `timezoneOffset` BIGINT, `trialEnd` BIGINT, `usedQuota` BIGINT, `version` BIGINT);
CREATE TABLE IF NOT EXISTS alliance (allianceid VARCHAR(32) NOT NULL PRIMARY KEY, companyname VARCHAR(255));
INSERT IGNORE INTO alliance (allianceid, companyname) VALUES ('', 'No alliance');
CREATE TABLE IF NOT EXISTS allianceauthorization (useritemid INT NOT NULL, allianceid VARCHAR(32) NOT NULL, authtype INT NOT NULL,
  PRIMARY KEY (useritemid, allianceid, authtype));
-- The forgotten-password mail (AccountChecker: message sets of day type 10); its user clause
-- selects no one, so the daily delivery leaves it out.
INSERT INTO messageset (userwhereclause, description, weight, code) SELECT '1=0', 'Forgotten password', 1, 'FORGOT_PASSWORD'
  FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM messageset WHERE code='FORGOT_PASSWORD');
INSERT INTO messagemember (messagesetid, name, weight) SELECT s.messagesetid, 'all', 1 FROM messageset s
  WHERE s.code='FORGOT_PASSWORD' AND NOT EXISTS (SELECT 1 FROM messagemember m WHERE m.messagesetid=s.messagesetid);
INSERT INTO messagetext (messagememberid, messagekey, text, title, comment)
  SELECT m.messagememberid, 'default', 'Hello <FIRSTNAME>,\n\nthe password of your account <USERNAME> is <PASSWORD>.\n', 'Your password',
  'no-reply@sharespace.example' FROM messagemember m, messageset s WHERE m.messagesetid=s.messagesetid AND s.code='FORGOT_PASSWORD'
  AND NOT EXISTS (SELECT 1 FROM messagetext t WHERE t.messagememberid=m.messagememberid);
INSERT INTO messagescheduleddelivery (messagesetid, daytype, isenabled) SELECT s.messagesetid, 10, 1 FROM messageset s
  WHERE s.code='FORGOT_PASSWORD' AND NOT EXISTS (SELECT 1 FROM messagescheduleddelivery d WHERE d.messagesetid=s.messagesetid);
-- ===== end of the web tier's tables =====

-- ===== Registration and update servlets of the web tier =====
-- Connection server 1 (ConnectionServerLauncher 1) on this machine, and the CAN type with its key
-- type that new accounts get (CAN user type 1, a node peer).
INSERT IGNORE INTO connectionserver (connectionserverid, name, ipaddress, localipaddress, port) VALUES (1, 'localhost', '127.0.0.1', '127.0.0.1', 7400);
INSERT IGNORE INTO keytype VALUES (1, 'Blowfish', 'SHA', 'PKCS#5', 'ECB', 20, 16, 8);
INSERT IGNORE INTO cantype (cantypeid, keytypeid, internalserverclassname) VALUES (1, 1, 'unnamed.ClientRequestServer');
UPDATE cantype SET internalserverclassname='unnamed.ClientRequestServer' WHERE cantypeid=1 AND internalserverclassname IS NULL;
INSERT IGNORE INTO canusertype (canusertypeid, cantypeid) VALUES (1, 1);
CREATE TABLE IF NOT EXISTS versioninfo (versioninfoid INT NOT NULL PRIMARY KEY, applicationid INT, label VARCHAR(64), downloaddir VARCHAR(255));
CREATE TABLE IF NOT EXISTS versionupdateinfo (
  versioninfoid INT NOT NULL, type INT NOT NULL DEFAULT 0, filename VARCHAR(255), desttype INT NOT NULL DEFAULT 0,
  destdir VARCHAR(255), size INT NOT NULL DEFAULT 0, hash INT NOT NULL DEFAULT -1);
ALTER TABLE node ADD COLUMN IF NOT EXISTS versioninfoid INT;
-- ===== end of the registration and update tables =====
