-- The project's own tables: assistant data groups and their detail rows.
create table t_bas_assistantdataentry (fid bigint primary key, fnumber varchar(50), fname varchar(100),
    fparentid bigint, fgroupid bigint, fcreateorgid bigint, fenable boolean default true, fisleaf boolean default true);
create view bos_assistantdata_detail as select fid id, fnumber number, fname name, fparentid parent,
    fcreateorgid createorg, fenable enable, fisleaf isleaf from t_bas_assistantdataentry;
create table bos_assistantdatagroup (id bigint primary key, number varchar(50), name varchar(100), createorg bigint,
    fbizcloudid varchar(36), ctrlview bigint, isgroupcontrol boolean default false, ctrlstrategy varchar(10));
