-- A small data set for the README's commands.
insert into bos_org (id, number, name, enable) values (100, 'HQ', '总部', true), (200, 'SOUTH', '华南公司', true);
insert into bos_org_viewschema (id, number, name) values (1, 'ADMIN', '行政组织视图');
insert into bos_org_structure (view, org, parent, isfreeze) values (1, 100, null, false), (1, 200, 100, false);
insert into bos_devportal_bizcloud (id, number, name) values ('c1', 'FI', '财务云'), ('c2', 'SCM', '供应链云');
insert into bos_smc_disabledcloud (cloudid) values ('c2');
insert into bos_assistantdatagroup (id, number, name, createorg, fbizcloudid, ctrlview, isgroupcontrol, ctrlstrategy)
    values (10, 'G01', '颜色', 100, 'c1', 1, false, '5');
-- 1 红色系 > 2 深红 > {3 酒红, 4 暗红}; 5 蓝色 alone
insert into t_bas_assistantdataentry (fid, fnumber, fname, fparentid, fgroupid, fcreateorgid, fenable, fisleaf) values
    (1, 'R', '红色系', 0, 10, 100, true, false), (2, 'R01', '深红', 1, 10, 100, true, false),
    (3, 'R0101', '酒红', 2, 10, 100, true, true), (4, 'R0102', '暗红', 2, 10, 100, true, true),
    (5, 'B', '蓝色', 0, 10, 100, true, true);
-- user 1 may delete (4715e1f1000000ac) and disable (47160c2b000000ac) assistant data in org 100
insert into bos_perm_grant (userid, org, entity, permitem) values
    (1, 100, 'bos_assistantdata_detail', '4715e1f1000000ac'), (1, 100, 'bos_assistantdata_detail', '47160c2b000000ac');
