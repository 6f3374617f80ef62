-- Orgs: 100 root and 200 child of views 1 and 2, 300 disabled in view 1, 500 in no view.
insert into bos_org (id, number, name, enable) values (100, 'HQ', '总部', true), (200, 'SUB', '子公司', true),
    (300, 'OLD', '旧公司', false), (500, 'OUT', '外部公司', true);
insert into bos_org_viewschema (id, number, name) values (1, 'V1', '视图一'), (2, 'V2', '视图二');
insert into bos_org_structure (view, org, parent, isfreeze) values (1, 100, null, false), (1, 200, 100, false),
    (1, 300, 100, false), (2, 100, null, false), (2, 200, 100, false);
-- Clouds: c1 and c2 enabled, c3 blacklisted in run mode, c4 disabled in management.
insert into bos_devportal_bizcloud (id, number, name) values ('c1', 'C1', '云一'), ('c2', 'C2', '云二'),
    ('c3', 'C3', '云三'), ('c4', 'C4', '云四');
insert into bos_runmode_cloudblacklist (cloudid, reason) values ('c3', 'test');
insert into bos_smc_disabledcloud (cloudid) values ('c4');
insert into bos_assistantdatagroup (id, number, name, createorg, fbizcloudid, ctrlview, isgroupcontrol, ctrlstrategy) values
    (10, 'G10', '颜色', 100, 'c1', 1, false, '5'), (11, 'G11', '尺码', 100, 'c1', 1, false, '5'),
    (12, 'G12', '材质', 100, 'c1', 1, false, '5'), (13, 'G13', '产地', 100, 'c1', 1, false, '5');
-- Detail rows: group 10 from org 100, group 11 from orgs 100 and 200, group 12 from org 200, group 13 none.
insert into t_bas_assistantdataentry (fid, fnumber, fname, fgroupid, fcreateorgid) values
    (1, 'R', '红', 10, 100), (2, 'S', '小', 11, 100), (3, 'M', '中', 11, 200), (4, 'W', '木', 12, 200);
