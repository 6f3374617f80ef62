-- Stand-in for the host platform: the host's own tables that the plug-ins and the stand-in read.
create table bos_org (id bigint primary key, number varchar(50), name varchar(100), enable boolean default true);
create table bos_org_viewschema (id bigint primary key, number varchar(50), name varchar(100));
create table bos_org_structure (view bigint, org bigint, parent bigint, isfreeze boolean default false);
create table bos_devportal_bizcloud (id varchar(36) primary key, number varchar(50), name varchar(100));
-- the run-mode cloud blacklist and the clouds disabled in management, one host setting each
create table bos_runmode_cloudblacklist (cloudid varchar(36) primary key, reason varchar(200));
create table bos_smc_disabledcloud (cloudid varchar(36) primary key);
-- a permission item on an entity granted to a user in an org
create table bos_perm_grant (userid bigint, org bigint, entity varchar(80), permitem varchar(36));
