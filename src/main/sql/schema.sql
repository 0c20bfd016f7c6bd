-- The site's tables, for MariaDB. Loading this file again changes nothing.

CREATE TABLE IF NOT EXISTS `errors` (
	`id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	`message` TEXT,
	`timestamp` DATETIME(3)
);

CREATE TABLE IF NOT EXISTS `news_items` (
	`id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	`text` TEXT,
	`timestamp` DATETIME(3),
	`headline` VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS `pages` (
	`identifier` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	`uri` VARCHAR(255) NOT NULL UNIQUE,
	`title` VARCHAR(255),
	`name` VARCHAR(255),
	`columns` INT NOT NULL DEFAULT 1,
	`parent_page` VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS `textblocks` (
	`id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	`page_ref` VARCHAR(255),
	`key` VARCHAR(255),
	`title` VARCHAR(255),
	`data` TEXT,
	`column` INT NOT NULL DEFAULT 1,
	`position` INT NOT NULL DEFAULT 1,
	`last-updated` TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP
);

CREATE TABLE IF NOT EXISTS `files` (
	`id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	`uri` VARCHAR(255) NOT NULL UNIQUE,
	`filename` VARCHAR(255),
	`content-type` VARCHAR(255),
	`data` LONGBLOB,
	`filesize` BIGINT,
	`added` BIGINT,
	`edited` BIGINT,
	`width` INT,
	`height` INT
);

-- The home page and its first text block, added only where they are missing
INSERT INTO `pages` (`uri`, `title`, `name`, `columns`)
	SELECT '/index.jsp', 'Home', 'index', 1 FROM DUAL
	WHERE NOT EXISTS (SELECT 1 FROM `pages` WHERE `uri` = '/index.jsp');
INSERT INTO `textblocks` (`page_ref`, `key`, `title`, `data`, `column`, `position`)
	SELECT '/index.jsp', 'welcome', 'Welcome', 'This text is kept in the database and edited on the admin pages.', 1, 1 FROM DUAL
	WHERE NOT EXISTS (SELECT 1 FROM `textblocks` WHERE `page_ref` = '/index.jsp');
