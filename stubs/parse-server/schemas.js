/*
 * Class schemas of the stand-in backend, made at start: on PostgreSQL a query on a field that no
 * object has yet returns nothing, so every field the app queries must exist first.
 */
const classes = {
  Pad: {
    title: 'String', zip: 'File', User: { type: 'Pointer', targetClass: '_User' }, size: 'Number',
    padColors: 'String', downloads: 'Number', numOfLikes: 'Number', numOfDislikes: 'Number',
    rankScore: 'Number', featured: 'Boolean', deleteRequested: 'Boolean', demoLink: 'String', reported: 'Number',
  },
  Sample: { title: 'String', author: 'String', file: 'File', category: 'String', downloads: 'Number' },
  Vote: { userId: 'String', padId: 'String', value: 'Number' },
  Comment: { padId: 'String', commenter: { type: 'Pointer', targetClass: '_User' }, message: 'String' },
  _User: {
    displayName: 'String', picture: 'File', thumbnail: 'File', channels: 'Array', fullname: 'String',
    fullname_lower: 'String', twitterUId: 'String', twitterScreenName: 'String',
  },
};

async function call(serverURL, method, className, body) {
  const response = await fetch(`${serverURL}/schemas/${className}`, {
    method,
    headers: {
      'X-Parse-Application-Id': 'mydrumpad',
      'X-Parse-Master-Key': 'mydrumpad-master-key',
      'Content-Type': 'application/json',
    },
    body: body && JSON.stringify(body),
  });
  return { ok: response.ok, json: await response.json() };
}

async function create(serverURL) {
  for (const [className, fields] of Object.entries(classes)) {
    const existing = await call(serverURL, 'GET', className);
    const have = existing.ok ? existing.json.fields : {};
    const missing = {};
    for (const [name, type] of Object.entries(fields)) {
      if (!have[name]) {
        missing[name] = typeof type === 'string' ? { type } : type;
      }
    }
    if (Object.keys(missing).length === 0) {
      continue;
    }
    const saved = await call(serverURL, existing.ok ? 'PUT' : 'POST', className, { className, fields: missing });
    if (!saved.ok) {
      throw new Error(`Schema of ${className}: ${JSON.stringify(saved.json)}`);
    }
  }
}

module.exports = { create };
