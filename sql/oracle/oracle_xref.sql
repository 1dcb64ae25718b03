create table version_table (
    previous_version int not null,
    current_version int not null
);

insert into version_table (previous_version, current_version) values (6, 6);

create table application (
    app_id varchar2(64) not null,
    app_name varchar2(255) not null,
    deleted char(1) default 'N' not null,
    primary key (app_id)
);

create table relationship (
    rel_id varchar2(64) not null,
    rel_name varchar2(255) not null,
    rel_type varchar2(32) not null,
    mapping_table_name varchar2(64),
    deleted char(1) default 'N' not null,
    audit_enabled char(1) default 'N' not null,
    audit_table_name varchar2(64),
    primary key (rel_id)
);

create table participant (
    part_id varchar2(64) not null,
    app_id varchar2(64) not null,
    part_name varchar2(255) not null,
    table_name varchar2(64),
    automatic char(1) default 'N' not null,
    deleted char(1) default 'N' not null,
    audit_enabled char(1) default 'N' not null,
    primary key (part_id)
);

create table participant_relationship (
    part_id varchar2(64) not null,
    rel_id varchar2(64) not null,
    cardinality int not null,
    deleted char(1) default 'N' not null
);

create table participant_key (
    part_id varchar2(64) not null,
    key_name varchar2(255) not null,
    key_type varchar2(8) not null,
    length int,
    is_key varchar2(8),
    is_required varchar2(8),
    key_index int default 0,
    deleted char(1) default 'N' not null
);

create sequence cache_sync_seq;

create table cache_sync (
    seq int default cache_sync_seq.nextval not null,
    entry_id int not null,
    rel_id varchar2(64) not null,
    primary key (seq)
);

create sequence seq_participant_table_id;
create sequence seq_map_table_id;
create sequence seq_entry_id;
create sequence seq_entry_seq_id;
create sequence seq_link_id;
