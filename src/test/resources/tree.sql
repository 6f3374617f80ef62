-- Detail records: 1 A > 2 B > {3 C, 4 D}; 5 E alone; 6 F > 7 G (disabled); 9 J (org 100) > 10 K (org 200).
insert into bos_org (id, number, name) values (100, 'HQ', '总部'), (200, 'SUB', '子公司');
insert into t_bas_assistantdataentry (fid, fnumber, fname, fparentid, fgroupid, fcreateorgid, fenable, fisleaf) values
    (1, 'A', 'A', null, 1, 100, true, false), (2, 'B', 'B', 1, 1, 100, true, false), (3, 'C', 'C', 2, 1, 100, true, true),
    (4, 'D', 'D', 2, 1, 100, true, true), (5, 'E', 'E', null, 1, 100, true, true), (6, 'F', 'F', null, 1, 100, true, false),
    (7, 'G', 'G', 6, 1, 100, false, true), (9, 'J', 'J', null, 1, 100, true, false), (10, 'K', 'K', 9, 1, 200, true, true);
-- user 1: delete and disable in org 100, delete alone in org 200
insert into bos_perm_grant (userid, org, entity, permitem) values (1, 100, 'bos_assistantdata_detail', '4715e1f1000000ac'),
    (1, 100, 'bos_assistantdata_detail', '47160c2b000000ac'), (1, 200, 'bos_assistantdata_detail', '4715e1f1000000ac');
