-- Schema and seed data of the blueprint, run by H2 at each new connection (INIT of the JDBC url): every statement may run again.
create sequence if not exists SEQ_BP_GROUPS start with 1000 cache 20;
create sequence if not exists SEQ_BP_PERSON start with 1000 cache 20;
create sequence if not exists SEQ_BP_MISSION start with 1000 cache 20;
create sequence if not exists SEQ_BP_SUBSCRIPTION start with 1000 cache 20;
create sequence if not exists SEQ_BP_MEDIA_FILE_INFO start with 1000 cache 20;

create table if not exists BP_GROUPS (
    GRP_ID          bigint not null primary key,
    NAME            varchar(100)
);

create table if not exists BP_PERSON (
    PER_ID          bigint not null primary key,
    FIRST_NAME      varchar(100),
    LAST_NAME       varchar(100),
    EMAIL           varchar(150),
    PHONE           varchar(100),
    FUNCTIONAL_ID   varchar(100),
    AUTH_TOKEN      varchar(100) not null unique,
    HANDLE          varchar(50),
    ACTIVE          boolean,
    GRP_ID          bigint references BP_GROUPS (GRP_ID)
);

create table if not exists BP_MISSION (
    MIS_ID          bigint not null primary key,
    ROL_CD          varchar(100),
    SOURCE_SSO      boolean,
    SECURITY_KEYS   varchar(4000),
    PER_ID          bigint not null references BP_PERSON (PER_ID) on delete cascade
);

create table if not exists BP_SUBSCRIPTION (
    SUB_ID          bigint not null primary key,
    TOPIC           varchar(100) not null,
    NOTIF           boolean,
    MAIL            boolean,
    SMS             boolean,
    PER_ID          bigint not null references BP_PERSON (PER_ID) on delete cascade
);

create table if not exists BP_MEDIA_FILE_INFO (
    MFI_ID          bigint not null primary key,
    FILE_NAME       varchar(100) not null,
    MIME_TYPE       varchar(100) not null,
    LENGTH          bigint not null,
    LAST_MODIFIED   timestamp not null,
    FILE_PATH       varchar(500),
    FILE_DATA       blob
);

-- seed data: two groups and the fake super administrator (left out by BpPersonLoginServices.isFirstUser)
insert into BP_GROUPS (GRP_ID, NAME) select 1, 'Administrateurs' where not exists (select 1 from BP_GROUPS where GRP_ID = 1);
insert into BP_GROUPS (GRP_ID, NAME) select 2, 'Utilisateurs' where not exists (select 1 from BP_GROUPS where GRP_ID = 2);
insert into BP_PERSON (PER_ID, FIRST_NAME, LAST_NAME, EMAIL, AUTH_TOKEN, ACTIVE, GRP_ID)
    select 1, 'Fake', 'Super Admin', 'fake.super.admin@dev.example', 'fake.super.admin@dev.example', true, 1
    where not exists (select 1 from BP_PERSON where PER_ID = 1);
insert into BP_MISSION (MIS_ID, ROL_CD, SOURCE_SSO, SECURITY_KEYS, PER_ID)
    select 1, 'BpRSuperAdmin', false, '{}', 1 where not exists (select 1 from BP_MISSION where MIS_ID = 1);
