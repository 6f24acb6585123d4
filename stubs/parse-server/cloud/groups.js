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
  await tell(p, 'GroupInvitation', `You have been added to ${p.groupName}`);
  return 'done';
});

Parse.Cloud.define('deleteGroupMember', async ({ params: p }) => {
  const r = await row(p);
  if (!r) return 'notfound';
  await r.destroy(M);
  await tell(p, 'GroupKickOut', `You have been removed from ${p.groupName}`);
  return 'done';
});

Parse.Cloud.define('muteGroupChat', async ({ params: p }) => {
  const r = await row(p);
  if (!r) return 'notfound';
  await r.save('isMute', p.status === 'true', M);
  return 'done';
});

// An admin who leaves hands the group to the earliest remaining member; an empty group is removed.
Parse.Cloud.define('leaveGroupChat', async ({ params: p }) => {
  const r = await row(p);
  if (r) await r.destroy(M);
  if (p.isAdmin === 'yes') {
    const group = await new Parse.Query('GroupChat').get(p.groupId, M);
    const next = await new Parse.Query('GroupMember').equalTo('group', group).ascending('createdAt').first(M);
    if (next) await Parse.Object.saveAll([group.set('admin', next.get('member')), next.set('isAdmin', true)], M);
    else await group.destroy(M);
  }
  return 'done';
});
