// Group chat cloud functions: GroupMember rows {group, member, isAdmin, isMute} of a GroupChat {name, admin}.
const { M, ptr, push } = require('./lib');

const row = p => new Parse.Query('GroupMember').equalTo('group', ptr('GroupChat', p.groupId))
  .equalTo('member', ptr('_User', p.userId)).first(M);
const tell = (p, type, header) => push([ptr('_User', p.userId)], { type, header, id: p.groupId, name: p.groupName });

Parse.Cloud.define('addUserToGroupChat', async ({ params: p }) => {
  if (!(await row(p))) {
    await new Parse.Object('GroupMember').save({ group: ptr('GroupChat', p.groupId), member: ptr('_User', p.userId),
      isAdmin: false, isMute: false }, M);
  }
  await tell(p, 'GroupInvitation', `CyviRo added you to ${p.groupName}`);
  return 'done';
});

Parse.Cloud.define('deleteGroupMember', async ({ params: p }) => {
  const r = await row(p);
  if (!r) return 'notfound';
  await r.destroy(M);
  await tell(p, 'GroupKickOut', `CyviRo removed you from ${p.groupName}`);
  return 'done';
});

Parse.Cloud.define('muteGroupChat', async ({ params: p }) => {
  const r = await row(p);
  if (!r) return 'notfound';
  await r.save('isMute', p.status === 'true', M);
  return 'done';
});

// An admin who leaves deletes the group and its GroupMember rows, as the app warns.
Parse.Cloud.define('leaveGroupChat', async ({ params: p }) => {
  const r = await row(p);
  if (r) await r.destroy(M);
  if (p.isAdmin === 'yes') {
    const group = await new Parse.Query('GroupChat').get(p.groupId, M);
    await Parse.Object.destroyAll(await new Parse.Query('GroupMember').equalTo('group', group).find(M), M);
    await group.destroy(M);
  }
  return 'done';
});
